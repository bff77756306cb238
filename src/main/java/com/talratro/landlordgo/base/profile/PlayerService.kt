package com.talratro.landlordgo.base.profile

import com.talratro.landlordgo.base.model.PlayerProfile
import io.reactivex.Single

/**
 * The game server's player calls.
 */
interface PlayerService {
    fun profile(): Single<PlayerProfile>
}
