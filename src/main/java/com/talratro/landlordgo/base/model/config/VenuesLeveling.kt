/*
 * Groups the max shares factor with the per-level leveling times, both bound from snake_case JSON
 * keys.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class VenuesLeveling(
        @Json(name = "max_shares_factor") val maxSharesFactor: Float,
        @Json(name = "leveling_time") val levelingTimes: List<VenueLevelingTime>
)
