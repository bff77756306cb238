/*
 * Describes a property collection by its name id, icon URL and colour string. The colour key maps
 * to colorString.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class PropertyCollectionConfig(
    @Json(name = "name_id") val nameId: String,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "colour") val colorString: String
)
