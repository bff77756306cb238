/*
 * Holds one health check entry decoded by a Moshi-generated adapter, with the two known type
 * values kept in the companion.
 */
package com.talratro.landlordgo.base.healthcheck

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class HealthCheckModel(val type: String?, val url: String?, val dismissable: Boolean) {

    companion object {
        const val TYPE_WEB_VIEW = "webview"
        const val TYPE_MAINTENANCE = "maintenance"
    }
}
