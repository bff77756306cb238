/*
 * Models an auction decoded by Moshi, with the seller read from the userId key; Serializable lets
 * it be passed whole.
 */
package com.talratro.landlordgo.base.marketplace

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

@Keep
data class Auction2(
        val id: String,
        val venueId: String,
        @Json(name = "userId") val playerId: String,
        val shares: Int,
        val shareValue: Long,
        val endDate: Date,
        val minimumBid: Long,
        val maximumBid: Long,
        @Json(name = "bidders") val bidders: List<String>) : Serializable {
    /**
     * Recomputed on each read from bidders, so a repeated id counts twice.
     */
    val bidsAmount: Int
        get() {
            return bidders.size
        }
}
