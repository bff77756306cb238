package com.talratro.landlordgo.base.portfolio

import com.talratro.landlordgo.base.sellproperty.SellPropertyRequest
import com.talratro.landlordgo.base.sellproperty.SellPropertyResponse
import io.reactivex.Single

/**
 * The game server's upgrades of the player's properties, bought with coins, and their sale to the bank.
 */
interface PortfolioService {
    /** The properties a player holds shares in. */
    fun portfolio(playerId: String): Single<List<PortfolioEntry>>

    fun buyUpgrade(venueId: String, upgradeId: Int): Single<BuyUpgradeResponse>

    /** Shares sold to the bank at their value less the bank's tax. */
    fun sellProperty(request: SellPropertyRequest): Single<SellPropertyResponse>
}
