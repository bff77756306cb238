package com.talratro.landlordgo.base.cases

import io.reactivex.Single

/**
 * The game server's cases: a case near the player opens to its rewards, which the server grants.
 */
interface ChestsService {
    /** The cases lying on the map. */
    fun cases(): Single<List<CaseDetail>>

    /** Opens case [id] from [location] ("latitude,longitude"). */
    fun fetchChest(location: String, id: String): Single<ChestReward>
}
