/*
 * One ranked player with a score; previousRank defaults to 0 but may be null.
 */
package com.talratro.landlordgo.base.leaderboard

import androidx.annotation.Keep
import com.talratro.landlordgo.base.model.Player

@Keep
data class RankingItem(
    val rank: Int,
    val score: Long,
    val player: Player,
    val previousRank: Int? = 0
)
