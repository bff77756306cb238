/*
 * Holds the avatar configs under JSON key id, and the list is visible only inside this module.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.talratro.landlordgo.base.avatar.AvatarConfig

@Keep
data class AvatarAdapter(internal val id: List<AvatarConfig>)
