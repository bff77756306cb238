/*
 * Models a seller-to-buyer offer for shares of one venue, valid until activeUntil and flagged when
 * it counters; nested Offer holds the amount, Property the venue, per-share value and share count.
 */
package com.talratro.landlordgo.base.offer

import androidx.annotation.Keep
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.model.Player
import com.talratro.landlordgo.base.venue.Venue2
import java.io.Serializable
import java.util.Date

@Keep
data class PropertyOffer(
    val id: String,
    val seller: Player,
    val buyer: Player,
    val offer: Offer,
    val isCounterOffer: Boolean,
    val activeUntil: Date,
    val property: Property
) : Serializable {

    /**
     * Read from property on every access, so the count is never stored twice.
     */
    val shares: Int
        get() = property.shares
    val sharesText: String
        get() = shares.toString()

    @Keep
    data class Offer(val amount: Long) : Serializable

    @Keep
    data class Property(
        val venue: Venue2,
        val shareValue: Long,
        val shares: Int
    ) : Serializable {
        val valuationText: String
            get() = AmountFormatter.format(shareValue)
    }
}
