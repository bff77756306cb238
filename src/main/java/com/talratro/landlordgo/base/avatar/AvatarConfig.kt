/*
 * One avatar choice, where Moshi reads iconUrl from the JSON key icon_url.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AvatarConfig (
    val id: String,
    @Json(name = "icon_url") val iconUrl: String
)
