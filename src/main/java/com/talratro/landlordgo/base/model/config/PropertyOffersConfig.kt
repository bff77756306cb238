package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import h.i.a.e_2

/**
 * Coin costs are whole Ints, while the offer bounds are Float values.
 */
@Keep
data class PropertyOffersConfig(
    @e_2(name = "offer_cost_in_coins") val offerCostInCoins: Int,
    @e_2(name = "counter_cost_in_coins") val counterCostInCoins: Int,
    @e_2(name = "maximal_offer") val maximalOfferFactor: Float,
    @e_2(name = "minimal_offer") val minimalOfferFactor: Float
)
