/*
 * Moshi maps the snake_case JSON keys onto one achievement's ids and icon url, while the three
 * Long tiers are read from keys matching their property names.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class AchievementConfig(
        @Json(name = "backend_id") val id: String,
        @Json(name = "name_id") val nameId: String,
        @Json(name = "description_id") val descriptionId: String,
        @Json(name = "icon_url") val iconUrl: String,
        val tier1: Long,
        val tier2: Long,
        val tier3: Long
)
