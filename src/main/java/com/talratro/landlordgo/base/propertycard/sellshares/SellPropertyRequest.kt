/*
 * Carries a venue and share count; Moshi writes venueId as "id".
 */
package com.talratro.landlordgo.base.propertycard.sellshares

import androidx.annotation.Keep

@Keep
data class SellPropertyRequest(
    @com.squareup.moshi.Json(name = "id") val venueId: String,
    val shares: Int
)
