/*
 * Auction option that pairs a coin price with a duration kept as text.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

import org.threeten.bp.Duration

@Keep
data class AuctionType(
        @Json(name = "auction_time") val durationString: String,
        @Json(name = "auction_price") val coinPrice: Int
) : Serializable {
    /**
     * Parses the text again on every access, in ISO-8601 form, so PT30M gives 30 minutes; a
     * malformed string throws DateTimeParseException.
     */
    val duration: Duration
        get() = Duration.parse(durationString)
}
