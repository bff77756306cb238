/*
 * Holds a venue's details, which here consist solely of its price.
 */
package com.talratro.landlordgo.base.model.venue

import androidx.annotation.Keep
import com.talratro.landlordgo.base.model.Price

@Keep
data class VenueDetails(
    val price: Price
)
