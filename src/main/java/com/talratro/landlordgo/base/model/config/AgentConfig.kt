/*
 * Holds three integer agent settings, each read from a JSON key spelled exactly like its property.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class AgentConfig(
    @Json(name = "speed") val speed: Int,
    @Json(name = "reduceTime") val reduceTime: Int,
    @Json(name = "inactiveRadius") val inactiveRadius: Int
)
