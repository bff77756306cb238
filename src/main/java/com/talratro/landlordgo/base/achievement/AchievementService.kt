package com.talratro.landlordgo.base.achievement

import com.talratro.landlordgo.base.model.AchievementsResponse
import io.reactivex.Single

/**
 * The game server's achievements of a player.
 */
interface AchievementService {
    fun achievements(playerId: String): Single<AchievementsResponse>
}
