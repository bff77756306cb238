package com.talratro.landlordgo.base.marketplace

import io.reactivex.Single

/**
 * The game server's auctions of property shares.
 */
interface MarketplaceService {
    fun auctions(): Single<List<Auction2>>

    /** Puts shares of one of the player's properties up for auction. */
    fun createAuction(request: CreateAuctionRequest): Single<Auction2>
}
