package com.talratro.landlordgo.base.model.venue

import androidx.annotation.Keep
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import java.io.Serializable

/**
 * Profit estimation of a venue.
 */
@Keep
data class VenueEstimation(
    // NOTE! This is venueId
    val id: String? = null,
    val profit: Double = 0.0,
    val guaranteed: Double? = null
) : Serializable {
    /**
     * Scales the estimation by the shares of the portfolio entry
     * and keys it by the entry's venue id
     */
    fun toVenueEstimation(portfolioEntry: PortfolioEntry): VenueEstimation {
        // The id comes from the entry's venue, not this estimation. For example, profit 2.5 with 4
        // shares gives 10.0, and a null guaranteed stays null.
        return VenueEstimation(
            portfolioEntry.venue().id,
            profit * portfolioEntry.shares,
            guaranteed?.times(portfolioEntry.shares)
        )
    }
}
