package com.talratro.landlordgo.base.leaderboard

import androidx.annotation.Keep
import h.i.a.e_2
import java.util.Date

@Keep
data class Leaderboard(
    val ranking: List<RankingItem>,
    val playerPosition: RankingItem,
    @e_2(name = "next_lb_expected_time") val nextRefreshDate: Date
) {

    companion object {
        const val TYPE_GLOBAL = "all"
        const val TYPE_CITY = "cities"
        const val TYPE_COUNTRY = "countries"
    }
}
