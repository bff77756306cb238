/*
 * Pairs a venue level with its leveling time, kept as unparsed text.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class VenueLevelingTime(@Json(name = "level") val level: Int, @Json(name = "leveling_time") val time: String)
