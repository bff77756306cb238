package com.talratro.landlordgo.base.model.venue

import androidx.annotation.Keep
import com.talratro.landlordgo.base.portfolio.PortfolioEntry

/**
 * Estimated costs and rent of a venue per share.
 */
@Keep
data class VenueEstimationResponse(val costs: Long, val rent: Long) {

    /**
     * Convert to [VenueEstimation] by scaling with the shares held in [PortfolioEntry].
     */
    fun toVenueEstimation(portfolioEntry: PortfolioEntry): VenueEstimation {
        // Per-share values times shares: costs 50 with 3 shares gives 150, and zero shares gives
        // zero for both.
        return VenueEstimation(
            costs * portfolioEntry.shares,
            rent * portfolioEntry.shares
        )
    }
}
