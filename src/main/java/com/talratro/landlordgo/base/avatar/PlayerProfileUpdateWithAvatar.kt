package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import h.i.a.e_2

/**
 * Property names differ from their e_2 names; none of the three may be null.
 */
@Keep
data class PlayerProfileUpdateWithAvatar (
    @e_2(name = "geoInfo") val playerLocation: PlayerLocation,
    @e_2(name = "name") val nameRequest: String,
    @e_2(name = "avatarId") val avatarRequest: String)
