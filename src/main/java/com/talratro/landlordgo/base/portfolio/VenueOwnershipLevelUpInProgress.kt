/*
 * A level-up going from one level to another, ending at a Date; venueLevel reads only from.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
data class VenueOwnershipLevelUpInProgress(
    val from: Int,
    val to: Int,
    val end: Date
): Serializable
