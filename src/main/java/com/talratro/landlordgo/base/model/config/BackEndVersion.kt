/*
 * Maps the JSON key min_version to an integer minimal version.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class BackEndVersion(
        @Json(name = "min_version") val minimalVersion: Int
)
