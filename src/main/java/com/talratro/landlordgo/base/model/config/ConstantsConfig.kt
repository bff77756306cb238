/*
 * Configuration model that Moshi fills from the JSON key assets_base_url.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ConstantsConfig(
    @Json(name = "assets_base_url") val assetsBaseUrl: String
)
