/*
 * Venue tag enum, where Moshi reads the JSON string "special" as SPECIAL.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class VenueExtraTag {
    @Json(name = "special") SPECIAL
}
