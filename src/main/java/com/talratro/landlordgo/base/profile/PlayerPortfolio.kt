package com.talratro.landlordgo.base.profile

import com.talratro.landlordgo.base.portfolio.OtherPlayerPortfolioItemViewModel
import java.io.Serializable

/**
 * A profile's portfolio: how many properties and shares, and the properties shown.
 */
data class PlayerPortfolio(
    val numberOfProperties: Int,
    val totalShares: Long,
    val items: List<OtherPlayerPortfolioItemViewModel>
) : Serializable
