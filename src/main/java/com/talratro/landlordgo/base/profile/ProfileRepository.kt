package com.talratro.landlordgo.base.profile

import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.model.PlayerProfile
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's own profile, loaded from the server once and then shared by the screens.
 */
@Singleton
class ProfileRepository @Inject constructor(private val service: PlayerService) {

    private val profile = BehaviorRelay.create<PlayerProfile>()

    private fun load() {
        service.profile().subscribeOn(Schedulers.io())
            .doOnSuccess { PlayerName.update(it.name) }
            .subscribe(profile, ErrorHandler::handle)
    }

    /** The player's profile, asked again from the server when [refresh] is set or none is known yet. */
    fun getProfile(refresh: Boolean): Observable<PlayerProfile> =
        if (refresh || !profile.hasValue()) {
            service.profile().doOnSuccess { PlayerName.update(it.name); profile.accept(it) }.toObservable()
        } else {
            profile.take(1)
        }

    /** The profile last loaded, if any. */
    fun current(): PlayerProfile? = profile.value

    /** Each profile as it is loaded. */
    fun profiles(): Observable<PlayerProfile> = profile

    /** The player's avatar, now and after each change. */
    fun observe(): Observable<Avatar> {
        if (!profile.hasValue()) load()
        return profile.map { Avatar.fromProfile(it, true) }
    }
}
