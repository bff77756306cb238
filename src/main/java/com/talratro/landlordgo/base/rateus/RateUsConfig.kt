/*
 * Decides, from thresholds parsed out of JSON, whether going from one level to another should
 * trigger a rate-us prompt.
 */
package com.talratro.landlordgo.base.rateus

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class RateUsConfig(
    @Json(name = "initial_level") private val initialLevel: Int,
    @Json(name = "repeat_period") private val repeatPeriod: Int,
    @Json(name = "repeat_count") private val repeatCount: Int
) : Serializable {

    fun canShowRateUs(newLevel: Int, oldLevel: Int): Boolean {
        if (newLevel < initialLevel) {
            return false
        }

        // Example: initial 5, period 3 and count 2 give 11, so prompts stop once oldLevel reaches
        // 11.
        val maxReachedLevel = initialLevel + repeatCount * repeatPeriod
        if (oldLevel >= maxReachedLevel) {
            return false
        }

        if (oldLevel < initialLevel && newLevel >= initialLevel) {
            return true
        }

        // Integer division counts whole periods past initialLevel; with 5 and 3, old 7 gives 0 and
        // new 8 gives 1, so the prompt shows.
        val prevPeriods = (oldLevel - initialLevel) / repeatPeriod
        val currentPeriods = (newLevel - initialLevel) / repeatPeriod

        return currentPeriods - prevPeriods >= 1
    }

}
