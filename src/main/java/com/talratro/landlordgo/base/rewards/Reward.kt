package com.talratro.landlordgo.base.rewards

import java.io.Serializable

/**
 * One thing a level-up gives: coins, or a feature it unlocks.
 */
data class Reward(
    val type: String,
    val feature: String? = null,
    val amount: Long = 0
) : Serializable {

    fun interface Factory {
        fun create(amount: Long): Reward
    }

    companion object {
        const val TYPE_COINS = "coins"

        val coinFactory = Factory { Reward(type = TYPE_COINS, amount = it) }
    }
}
