package com.talratro.landlordgo.base.bank.cashrefill

import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.model.config.LevelConfig

/**
 * The cash refill: how many of the player's coins to turn into cash, and the cash they give at
 * the level's rate.
 */
data class CashRefillModel(
    val amount: Int = 1,
    val levelConfig: LevelConfig? = null,
    val balance: Balance? = null
) {
    /** The most coins that can be spent: all the player holds. */
    val maxAmount: Int? get() = balance?.coins

    /** The coins sent, within what the player holds. */
    val refillAmount: Int get() = amount.coerceIn(0, maxOf(0, maxAmount ?: 0))

    /** The cash the refill gives. */
    val coins: Long? get() = levelConfig?.let { refillAmount * it.refillCashPerCoin }

    fun increment() = copy(amount = refillAmount + 1).let { if (it.refillAmount > refillAmount) it else this }

    fun decrement() = copy(amount = maxOf(1, refillAmount - 1))
}
