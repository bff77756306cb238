package com.talratro.landlordgo.welcomeback

import com.talratro.landlordgo.base.rent.WelcomeBackRentModel
import java.io.Serializable

/**
 * The welcome-back popup: the rent that came in while the player was away, and whether coins can
 * recover the cash that was lost.
 */
data class WelcomeBackModel(
    val profit: Long = 0,
    val recoveryAvailable: Boolean = false
) : Serializable {

    constructor(rent: WelcomeBackRentModel) : this(rent.availableToCollect, (rent.recoveryCostCoins ?: 0) > 0)

    /** The cash that collecting moves onto the balance, which the toolbar rises by: the rent shown. */
    val lostCash: Long get() = profit

    /** The same popup after an ad doubled the rent. */
    fun withDoubleProfit() = copy(profit = profit * 2)
}
