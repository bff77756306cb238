/*
 * Wraps the Venue2 that a rent event refers to.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import com.talratro.landlordgo.base.venue.Venue2

@Keep
data class RentEvent(
        val venue: Venue2
)
