package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import h.i.a.e_2

/**
 * A Map keeps one requirement per key; an empty map holds no requirements.
 */
@Keep
data class CombinedCoinRequirement(
    @e_2(name = "Contextual") val contextual: Map<String, AvatarRequirements>
)
