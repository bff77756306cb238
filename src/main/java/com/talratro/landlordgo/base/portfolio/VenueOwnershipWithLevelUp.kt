/*
 * Pairs a venue's share ownership with its optional level-up state, which defaults to null.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VenueOwnershipWithLevelUp(
    val ownedView: VenueOwnership,
    val levelUp: VenueOwnershipLevelUp? = null
) : Serializable
