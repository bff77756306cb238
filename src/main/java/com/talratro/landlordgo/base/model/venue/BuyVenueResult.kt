/*
 * Holds the single balance value returned as the result of buying a venue.
 */
package com.talratro.landlordgo.base.model.venue

import androidx.annotation.Keep
import com.talratro.landlordgo.base.balance.Balance

@Keep
data class BuyVenueResult(
    val balance: Balance
)
