package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A player's picture: one of the game's avatars, or the player's own photo.
 */
@Keep
data class Avatar(
    val id: String?,
    val imageUrl: String?
) : Serializable
