/*
 * Holds ranked entries, the player's own entry and the expected next refresh time.
 */
package com.talratro.landlordgo.base.leaderboard

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.util.Date

@Keep
data class Leaderboard(
    val ranking: List<RankingItem>,
    val playerPosition: RankingItem,
    @Json(name = "next_lb_expected_time") val nextRefreshDate: Date
) {

    /**
     * Strings naming global, city and country leaderboard types.
     */
    companion object {
        const val TYPE_GLOBAL = "all"
        const val TYPE_CITY = "cities"
        const val TYPE_COUNTRY = "countries"
    }
}
