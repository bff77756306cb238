package com.talratro.landlordgo.base.avatar

import java.io.Serializable

/**
 * An avatar the player picked.
 */
data class AvatarViewModel(
    val avatarId: String,
    val iconUrl: String?
) : Serializable
