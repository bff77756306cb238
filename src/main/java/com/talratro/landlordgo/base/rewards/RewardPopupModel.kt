package com.talratro.landlordgo.base.rewards

import java.io.Serializable

/**
 * A reward to claim in the rewards popup: what it is for, and the cash or coins it gives.
 */
data class RewardPopupModel(
    val title: String,
    val message: String,
    val type: String,
    val amount: Long
) : Serializable {
    val isCash: Boolean
        get() = type == TYPE_CASH

    val isCoins: Boolean
        get() = type == TYPE_COINS

    companion object {
        const val TYPE_CASH = "cash"
        const val TYPE_COINS = "coins"
    }
}
