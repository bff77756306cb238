/*
 * Holds the rent boost screen state, compared by value to skip repeated renders.
 */
package com.talratro.landlordgo.rentboost

import androidx.annotation.Keep

@Keep
data class RentBoostRenderMessage(
    val selectedDays: Int,
    val priceCoins: Int,
    val affordableDays: Int,
    val enabled: Boolean,
    val maxDays: Int = 6
)
