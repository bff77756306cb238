/*
 * Moshi-mapped level-up state from the "Finished" and "InProgress" JSON keys; either may be
 * absent.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class VenueOwnershipLevelUp(
    @Json(name = "Finished")
    val finished: VenueOwnershipLevelUpFinished? = null,
    @Json(name = "InProgress")
    val inProgress: VenueOwnershipLevelUpInProgress? = null
): Serializable {
    /**
     * A finished tier wins, else the in-progress starting level, else 1; e.g. only InProgress from
     * 2 to 3 gives 2.
     */
    val venueLevel: Int
        get() = finished?.tier ?: inProgress?.from ?: 1
}
