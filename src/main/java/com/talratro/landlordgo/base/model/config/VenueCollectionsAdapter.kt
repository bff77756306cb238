package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

/**
 * Wrapper object holding a list of [PropertyCollectionConfig] under the "id" key.
 */
@Keep
data class VenueCollectionsAdapter(val id: List<PropertyCollectionConfig>)
