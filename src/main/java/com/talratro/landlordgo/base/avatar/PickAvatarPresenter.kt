/*
 * Joins the config's avatars with the server's avatar requirements into picker items, and asks the
 * server to change the avatar.
 */
package com.talratro.landlordgo.base.avatar

import com.talratro.landlordgo.base.config.ConfigManager
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

/**
 * The avatar picker's data: the game's avatars with what it takes to get each.
 */
class PickAvatarPresenter @Inject constructor(
    private val configManager: ConfigManager,
    private val service: AvatarService
) {
    /**
     * Items follow the order of config.avatars.values. The Single fails if either call fails.
     */
    fun getItemList(onClick: (PickAvatarViewModel) -> Unit): Single<List<PickAvatarViewModel>> =
        Singles.zip(configManager.getConfig(), service.avatarRequirements()) { config, requirements ->
            config.avatars.values.map { avatar ->
                val requirement = requirements.combinedRequirements.contextual[avatar.id]
                // An avatar with no contextual requirement counts as available, with an empty
                // message. Otherwise availability follows satisfied and the message is the
                // description.
                PickAvatarViewModel(
                    avatar.id, avatar.iconUrl,
                    isAvailable = requirement?.satisfied ?: true,
                    message = requirement?.description ?: "",
                    onClick = onClick
                )
            }
        }

    fun changeAvatar(id: String): Completable = service.changeAvatar(AvatarChangeRequest(id))
}
