package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.talratro.landlordgo.base.model.venue.VenueCategory

/**
 * Wrapper object holding a list of [VenueCategory] under the "id" key.
 */
@Keep
data class VenueCategoriesAdapter(val id: List<VenueCategory>)
