package com.talratro.landlordgo.base.levelupproperty

import io.reactivex.Single

/**
 * The game server's level-up of one of the player's properties, paid with the cost it sets.
 */
interface LevelUpService {
    fun levelUp(venueId: String): Single<LevelUpPropertyResponse>
}
