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
        // Per-share rent less costs, times shares, keyed by the entry's venue id: costs 50 and
        // rent 80 with 3 shares give a profit of 90, and zero shares give zero.
        return VenueEstimation(
            portfolioEntry.venue().id,
            ((rent - costs) * portfolioEntry.shares).toDouble()
        )
    }
}
