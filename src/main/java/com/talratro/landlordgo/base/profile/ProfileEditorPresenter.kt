package com.talratro.landlordgo.base.profile

import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.avatar.AvatarChangeRequest
import com.talratro.landlordgo.base.avatar.AvatarService
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The profile editor's data: the player's avatar, name and country, and the avatar's change on the
 * server. Results come on the main thread.
 */
class ProfileEditorPresenter @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val avatarService: AvatarService
) {
    fun loadProfile(): Maybe<Triple<Avatar, String, String?>> =
        profileRepository.getProfile(false).firstElement()
            .map { Triple(Avatar.fromProfile(it, true), it.name, it.countryCode) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Changes the avatar, then loads the profile again so that every screen shows the new one. */
    fun saveAvatar(avatarId: String): Completable =
        avatarService.changeAvatar(AvatarChangeRequest(avatarId))
            .andThen(profileRepository.getProfile(true).ignoreElements())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
