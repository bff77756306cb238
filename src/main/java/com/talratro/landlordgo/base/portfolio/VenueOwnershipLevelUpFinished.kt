/*
 * Carries the tier that VenueOwnershipLevelUp.venueLevel uses first when present.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VenueOwnershipLevelUpFinished(
    val tier: Int
): Serializable
