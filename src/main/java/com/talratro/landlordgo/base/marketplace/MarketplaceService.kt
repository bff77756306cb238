package com.talratro.landlordgo.base.marketplace

import io.reactivex.Single

/**
 * The game server's auctions of property shares.
 */
interface MarketplaceService {
    fun auctions(): Single<List<Auction2>>
}
