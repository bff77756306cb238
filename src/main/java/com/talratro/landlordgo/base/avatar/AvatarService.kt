package com.talratro.landlordgo.base.avatar

import io.reactivex.Completable
import io.reactivex.Single

/**
 * The game server's avatar calls: which avatars the player may take, and taking one.
 */
interface AvatarService {
    fun avatarRequirements(): Single<AvatarRequirementsBase>

    fun changeAvatar(request: AvatarChangeRequest): Completable
}
