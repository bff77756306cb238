package com.talratro.landlordgo.base.achievement

import com.talratro.landlordgo.base.model.AchievementsResponse
import com.talratro.landlordgo.base.rx.applySchedulers
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Players' achievements, kept once loaded; delivered on the main thread.
 */
@Singleton
class AchievementRepository @Inject constructor(private val service: AchievementService) {

    private val loaded = mutableMapOf<String, AchievementsResponse>()

    /** A player's achievements, asked again when [refresh] is set or none are known; [completedOnly] keeps the completed ones. */
    fun achievements(playerId: String, refresh: Boolean, completedOnly: Boolean): Observable<AchievementsResponse> {
        val known = loaded[playerId]
        val source = if (refresh || known == null) service.achievements(playerId).doOnSuccess { loaded[playerId] = it } else Single.just(known)
        return source.map { response -> if (completedOnly) response.copy(list = response.list.filter { it.completed }) else response }
            .applySchedulers()
            .toObservable()
    }
}
