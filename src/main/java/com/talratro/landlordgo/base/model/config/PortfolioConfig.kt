/*
 * Holds two sale tax values, one for selling to the bank and one for selling to the marketplace.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class PortfolioConfig(
    @Json(name = "sell_to_bank_tax") val sellToBankTax: Double,
    @Json(name = "sell_to_marketplace_tax") val sellToMarketTax: Double
)
