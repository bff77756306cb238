/*
 * A coin amount, nested under CoinRequired inside PhotoCoinRequirement.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class CoinRequired(val amount: Int)
