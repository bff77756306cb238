/*
 * Holds the lists of bid types and auction types, which Moshi reads from the snake_case bid_type
 * and auction_type keys.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class MarketplaceConfig(
    @Json(name = "bid_type") val bidTypes: List<BidType>,
    @Json(name = "auction_type") val auctionTypes: List<AuctionType>
) : Serializable
