package com.talratro.landlordgo.welcomeback

import com.talratro.landlordgo.base.rent.WelcomeBackRentModel
import java.io.Serializable

/**
 * The welcome-back popup: the rent that came in while the player was away, the cash that was
 * lost, and whether coins can recover it.
 */
data class WelcomeBackModel(
    val profit: Long = 0,
    val lostCash: Long = 0,
    val recoveryAvailable: Boolean = false
) : Serializable {

    constructor(rent: WelcomeBackRentModel) : this(rent.availableToCollect, rent.lost, (rent.recoveryCostCoins ?: 0) > 0)

    constructor(availableToCollect: Long, recoveryAvailable: Boolean) : this(availableToCollect, 0, recoveryAvailable)

    /** The same popup after an ad doubled the rent. */
    fun withDoubleProfit() = copy(profit = profit * 2)
}
