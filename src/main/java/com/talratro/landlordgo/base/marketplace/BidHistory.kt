package com.talratro.landlordgo.base.marketplace

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Bid history containing the current winner and the other bids.
 */
@Keep
data class BidHistory(
    @Json(name = "currentWinner") val winner: BidEntry,
    val history: List<BidEntry>
) : Serializable {

    /**
     * All bids, starting with the current winner followed by the history.
     */
    fun bids(): List<BidEntry> {
        // Never empty: with no history this still returns a one-element list holding only the
        // winner.
        return listOf(winner) + history
    }
}
