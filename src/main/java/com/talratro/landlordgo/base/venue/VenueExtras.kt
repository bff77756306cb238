/*
 * Wraps a venue's tag list and is Serializable for Java object serialization.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VenueExtras(
    val tags: List<VenueExtraTag>
) : Serializable
