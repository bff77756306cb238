/*
 * Achievement summary counts plus the full list; Moshi maps the JSON keys achievementsCompleted,
 * achievementsTotal, starsAcquired and starsTotal onto the renamed fields.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AchievementsResponse(
        @Json(name = "achievementsCompleted") val currentAchievements: Int,
        @Json(name = "achievementsTotal") val totalAchievements: Int,
        @Json(name = "starsAcquired") val currentStars: Int,
        @Json(name = "starsTotal") val totalStars: Int,
        val list: List<Achievement>
)
