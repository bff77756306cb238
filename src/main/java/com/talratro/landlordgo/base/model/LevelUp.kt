/*
 * Level-up state, read from the JSON keys Finished and InProgress; either part may be null.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class LevelUp(
    @Json(name = "Finished") val finished: LevelUpFinished?,
    @Json(name = "InProgress") val inProgress: LevelUpInProgress?
) : Serializable {

    fun getVenueLevel(): Int {
        // The finished tier wins; if it is null, the in-progress from level is used, else 1.
        return finished?.tier ?: (inProgress?.from ?: 1)
    }
}
