/*
 * Pairs the updated balance with the portfolio entry read from the JSON key property; both are
 * required.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import com.talratro.landlordgo.base.balance.Balance
import com.squareup.moshi.Json

@Keep
data class CompletePaperworkResponse(
    val balance: Balance,
    @Json(name = "property") val portfolioEntry: PortfolioEntry
)
