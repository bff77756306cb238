/*
 * Basic player identity read from JSON, with photoUrl and avatarUrl mapped from the keys photo and
 * avatar.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class Player(
    val id: String = "",
    val name: String = "",
    val level: Int? = 0,
    @Json(name = "photo") val photoUrl: String?,
    @Json(name = "avatar") val avatarUrl: String?
) : Serializable
