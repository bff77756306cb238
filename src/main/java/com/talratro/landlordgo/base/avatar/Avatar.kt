package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import com.talratro.landlordgo.base.model.PlayerProfile
import java.io.Serializable

/**
 * A player's picture: one of the game's avatars, or the player's own photo.
 */
@Keep
data class Avatar(
    val id: String?,
    val imageUrl: String?
) : Serializable {
    companion object {
        /** The avatar a profile shows; [withPhoto] lets the player's photo stand in for a missing avatar picture. */
        fun fromProfile(profile: PlayerProfile, withPhoto: Boolean) =
            Avatar(profile.avatarId, profile.avatarUrl ?: profile.photoUrl.takeIf { withPhoto })
    }
}
