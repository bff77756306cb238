package com.talratro.landlordgo.base.marketplace

/**
 * One auction of the marketplace list.
 */
data class MarketplaceItem(val auction: Auction2)
