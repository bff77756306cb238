package com.talratro.landlordgo.welcomeback

import java.io.Serializable

/**
 * Lost cash that coins can recover: the cash, its cost in coins, and the coins the player has.
 */
data class CashState(
    val lostCash: Long = 0,
    val costCoins: Int? = null,
    val coins: Int = 0
) : Serializable {
    val affordable: Boolean
        get() = costCoins != null && coins >= costCoins
}
