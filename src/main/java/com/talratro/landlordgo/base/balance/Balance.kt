/*
 * Holds cash, coins and influence amounts, each zero by default, and rebuilds their display
 * strings through AmountFormatter on every read.
 */
package com.talratro.landlordgo.base.balance

import androidx.annotation.Keep
import com.talratro.landlordgo.base.util.format.AmountFormatter
import java.io.Serializable

@Keep
data class Balance(
    val cash: Long = 0,
    val coins: Int = 0,
    val influence: Long = 0
) : Serializable {
    val cashText: String
        get() = AmountFormatter.formatAmount(cash)

    /**
     * Coins are an Int, so they use formatCoins rather than the formatAmount call used for cash
     * and influence.
     */
    val coinsText: String
        get() = AmountFormatter.formatCoins(coins)

    val influenceText: String
        get() = AmountFormatter.formatAmount(influence)
}

/** A seek bar's position as an amount of the balance. */
fun Int.toBalanceAmount(): Long = toLong()
