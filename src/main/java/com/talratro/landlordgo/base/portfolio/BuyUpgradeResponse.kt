/*
 * Carries the balance and upgrade returned after buying an upgrade; either may be absent,
 * defaulting to null.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.model.PropertyUpgrade

@Keep
data class BuyUpgradeResponse(
    val balance: Balance? = null,
    val upgrade: PropertyUpgrade? = null
)
