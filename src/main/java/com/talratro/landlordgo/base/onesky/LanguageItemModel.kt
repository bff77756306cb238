/*
 * Maps one language's JSON code and name keys onto locale and localisedName for serializable
 * passing.
 */
package com.talratro.landlordgo.base.onesky

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class LanguageItemModel(
    @Json(name = "code") val locale: String,
    @Json(name = "name") val localisedName: String
) : Serializable
