/*
 * Rent collection result: nullable rent and balance, lost defaulting to zero.
 */
package com.talratro.landlordgo.base.rent

import androidx.annotation.Keep
import com.talratro.landlordgo.base.balance.Balance

@Keep
data class RentCollectResponse(
    val rent: Long? = null,
    val lost: Int = 0,
    val balance: Balance? = null
)
