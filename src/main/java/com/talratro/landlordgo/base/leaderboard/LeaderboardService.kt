package com.talratro.landlordgo.base.leaderboard

import io.reactivex.Single

/**
 * The game server's rankings, by type (Leaderboard.TYPE_GLOBAL, ...).
 */
interface LeaderboardService {
    fun leaderboard(type: String): Single<Leaderboard>
}
