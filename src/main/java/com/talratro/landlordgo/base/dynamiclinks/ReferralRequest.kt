/*
 * Wraps string parameters that Moshi writes under the JSON key linkPayload.
 */
package com.talratro.landlordgo.base.dynamiclinks

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class ReferralRequest(
    @Json(name = "linkPayload") val params: Map<String, String>
)
