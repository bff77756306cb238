/*
 * Request body for buying a venue; Moshi writes venueId under the JSON key id.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class BuyVenueRequest(
    @Json(name = "id") val venueId: String,
    val sharesForCash: Int,
    val sharesForCoins: Int = 0,
    val agentEnabled: Boolean
)
