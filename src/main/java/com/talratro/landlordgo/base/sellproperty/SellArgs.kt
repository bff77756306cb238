package com.talratro.landlordgo.base.sellproperty

import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.trend.Trend
import java.io.Serializable

/** What the sell-to-bank tab sells: the shares, less the bank's tax in percent. */
data class SellToBankArgs(
    val entry: PortfolioEntry,
    val icon: PropertyIcon?,
    val shares: Int,
    val taxPercent: Int,
    val trend: Trend?,
    val venueLevel: Int
) : Serializable {
    /** The cash the shares bring, their value moved by the category's trend, less the tax. */
    val cash: Long
        get() = (shares * entry.shareValue * (1 + (trend?.takeIf { it.isVenueTrend(entry.venue()) }?.trend ?: 0.0)) *
            (100 - taxPercent) / 100).toLong()
}

/** What the auction tab auctions, and whether the marketplace is open to the player. */
data class AuctionArgs(
    val entry: PortfolioEntry,
    val icon: PropertyIcon?,
    val unlockLevel: Int,
    val showUnlock: Boolean,
    val auctionEnabled: Boolean,
    val trend: Trend?,
    val venueLevel: Int
) : Serializable {
    /** Auctions are open once the player has reached the marketplace's level. */
    val unlocked: Boolean get() = showUnlock || auctionEnabled

    companion object {
        fun create(
            entry: PortfolioEntry, icon: PropertyIcon?, unlockLevel: Int, showUnlock: Boolean, auctionEnabled: Boolean,
            trend: Trend?, venueLevel: Int
        ) = AuctionArgs(entry, icon, unlockLevel, showUnlock, auctionEnabled, trend, venueLevel)
    }
}
