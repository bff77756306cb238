package com.talratro.landlordgo.base.portfolio

import io.reactivex.Single

/**
 * The game server's upgrades of the player's properties, bought with coins.
 */
interface PortfolioService {
    fun buyUpgrade(venueId: String, upgradeId: Int): Single<BuyUpgradeResponse>
}
