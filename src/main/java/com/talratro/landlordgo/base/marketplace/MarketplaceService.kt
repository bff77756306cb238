package com.talratro.landlordgo.base.marketplace

import io.reactivex.Single

/**
 * The game server's auctions of property shares.
 */
interface MarketplaceService {
    fun auctions(): Single<List<Auction2>>

    /** Puts shares of one of the player's properties up for auction. */
    fun createAuction(request: CreateAuctionRequest): Single<Auction2>

    /** Bids on an auction; the answer is its bids, the winning one first. */
    fun bid(auctionId: String, request: BidRequest): Single<BidHistory>
}
