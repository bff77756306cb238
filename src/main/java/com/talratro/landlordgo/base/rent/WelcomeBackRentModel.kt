/*
 * Welcome-back rent summary: collectable and lost amounts, and an optional recovery cost.
 */
package com.talratro.landlordgo.base.rent

import androidx.annotation.Keep

@Keep
data class WelcomeBackRentModel(
    val availableToCollect: Long = 0L,
    val lost: Long = 0L,
    val recoveryCostCoins: Int? = null
)
