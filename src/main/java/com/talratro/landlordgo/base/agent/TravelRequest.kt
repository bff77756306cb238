/*
 * Pairs a required destination with a player location that may be null.
 */
package com.talratro.landlordgo.base.agent

import androidx.annotation.Keep
import com.talratro.landlordgo.base.venue.Location

@Keep
data class TravelRequest(
    val destination: Location,
    val playerLocation: Location?,
)
