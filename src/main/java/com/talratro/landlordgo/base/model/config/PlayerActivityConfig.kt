/*
 * Describes one player activity by its type, title and description ids, and an icon URL, all read
 * from snake_case keys.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class PlayerActivityConfig(
    val type: String,
    @Json(name = "title_id") val titleId: String,
    @Json(name = "description_id") val descriptionId: String,
    @Json(name = "icon_url") val iconUrl: String
)
