/*
 * Describes one holding of shares in a venue and derives its total value and formatted text from
 * shares and shareValue.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import com.talratro.landlordgo.base.model.LevelUpInProgress
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.venue.Venue2
import java.io.Serializable

@Keep
data class PortfolioEntry(
    private val venue: Venue2,
    val shares: Int,
    val shareValue: Long,
    val purchase: Purchase,
    val paperwork: Paperwork?,
    val venueLevel: Int = 0,
    val isLeveling: Boolean = false,
    val levelUpInProgress: LevelUpInProgress? = null
) : Serializable {

    val venueId = venue.id
    /**
     * Int times Long is computed as Long, so 3 shares at 1500 give 4500 without Int overflow.
     */
    val valuation: Long get() = shares * shareValue
    val valuationText: String get() = AmountFormatter.format(valuation)
    fun venue() = venue
}
