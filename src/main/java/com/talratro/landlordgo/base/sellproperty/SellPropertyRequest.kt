/*
 * Body of a sell-shares request: venueId is serialized under JSON key "id", with the share count.
 */
package com.talratro.landlordgo.base.sellproperty

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class SellPropertyRequest(
    @Json(name = "id")
    val venueId: String,
    val shares: Int
)
