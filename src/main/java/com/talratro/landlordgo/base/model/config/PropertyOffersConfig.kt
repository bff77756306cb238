/*
 * Sets the coin costs for making an offer and for countering one. It also holds the offer factors
 * read from the maximal_offer and minimal_offer keys.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class PropertyOffersConfig(
    @Json(name = "offer_cost_in_coins") val offerCostInCoins: Int,
    @Json(name = "counter_cost_in_coins") val counterCostInCoins: Int,
    @Json(name = "maximal_offer") val maximalOfferFactor: Float,
    @Json(name = "minimal_offer") val minimalOfferFactor: Float
)
