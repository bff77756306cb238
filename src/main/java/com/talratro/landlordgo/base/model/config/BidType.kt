/*
 * Bid option holding a price, a Double starting value and a venue type string, each read from a
 * snake_case key; it is Serializable.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class BidType(
        @Json(name = "bid_price") val bidPrice: Int,
        @Json(name = "bid_starting_value") val bidStaringValue: Double,
        @Json(name = "venue_type") val venueType: String
) : Serializable
