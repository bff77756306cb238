/*
 * Moshi-parsed social media entry; every field is nullable, so absent JSON keys become null.
 */
package com.talratro.landlordgo.base.socialmedia

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class SocialMediaModel(
    val id: String?,
    val url: String?,
    val active: Boolean?
)
