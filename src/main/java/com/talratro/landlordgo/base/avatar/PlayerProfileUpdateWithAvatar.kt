/*
 * Sends location, name and avatar id together, with @Json fixing the keys geoInfo, name and
 * avatarId whatever the property names are.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class PlayerProfileUpdateWithAvatar (
    @Json(name = "geoInfo") val playerLocation: PlayerLocation,
    @Json(name = "name") val nameRequest: String,
    @Json(name = "avatarId") val avatarRequest: String)
