package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import h.i.a.e_2

/**
 * Two separate rates, kept as Double, for bank versus marketplace sales.
 */
@Keep
data class PortfolioConfig(
    @e_2(name = "sell_to_bank_tax") val sellToBankTax: Double,
    @e_2(name = "sell_to_marketplace_tax") val sellToMarketTax: Double
)
