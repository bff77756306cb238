/*
 * Exposes the setup screen's server calls and local saves as Rx types that work on the io
 * scheduler and deliver on the main thread. The exception is markSetupComplete, which runs on the
 * subscriber's thread. Nothing runs until the caller subscribes.
 */
package com.talratro.landlordgo.updateprofile

import com.talratro.landlordgo.base.avatar.AvatarViewModel
import com.talratro.landlordgo.base.avatar.NameRequest
import com.talratro.landlordgo.base.avatar.PlayerLocation
import com.talratro.landlordgo.base.avatar.PlayerProfileUpdateWithAvatar
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.profile.PlayerService
import com.talratro.landlordgo.base.profile.ProfileRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The first profile setup: the player's avatar, a free name and their country.
 */
class SetupProfilePresenter @Inject constructor(
    private val service: PlayerService,
    private val profileRepository: ProfileRepository,
    private val persistence: Persistence
) {
    /** The avatar the player has now. */
    fun observeAvatar(): Single<AvatarViewModel> = profileRepository.getProfile(true).firstOrError()
        .map { AvatarViewModel(it.avatarId ?: "", it.avatarUrl) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun isNameTaken(name: String): Single<Boolean> = service.isNameTaken(NameRequest(name))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * The name and country are written to Persistence only after the server update completes, on
     * the io thread, so a failed update leaves the local values as they were.
     */
    fun saveProfile(avatarId: String, name: String, countryCode: String): Completable =
        service.updateProfile(PlayerProfileUpdateWithAvatar(PlayerLocation(countryCode), name, avatarId))
            .doOnComplete {
                persistence.playerName = name
                persistence.countryCode = countryCode
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * observeAvatar takes the first profile, or fails when none comes. This one instead keeps
     * emitting every profile the repository sends.
     */
    fun observeProfile(): Observable<PlayerProfile> = profileRepository.getProfile(true)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * fromAction defers the write until subscription.
     */
    fun markSetupComplete(): Completable = Completable.fromAction { persistence.setProfileSetUp(true) }
}
