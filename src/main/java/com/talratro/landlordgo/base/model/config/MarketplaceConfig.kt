package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import h.i.a.e_2

import java.io.Serializable

/**
 * Serializable, so BidType and AuctionType elements must also be serializable when written.
 */
@Keep
data class MarketplaceConfig(
    @e_2(name = "bid_type") val bidTypes: List<BidType>,
    @e_2(name = "auction_type") val auctionTypes: List<AuctionType>
) : Serializable
