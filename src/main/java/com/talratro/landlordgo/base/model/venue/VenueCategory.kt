/*
 * Venue category; Moshi maps JSON keys collection_id and name_id onto these fields.
 */
package com.talratro.landlordgo.base.model.venue

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class VenueCategory(
    val id: String,
    @Json(name = "collection_id") val collectionId: String,
    @Json(name = "name_id") val nameId: String
)
