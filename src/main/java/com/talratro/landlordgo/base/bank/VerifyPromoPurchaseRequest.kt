/*
 * Pairs a product id and purchase token (JSON keys id and token) with optional gameSpecificParams,
 * which are null by default.
 */
package com.talratro.landlordgo.base.bank

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class VerifyPromoPurchaseRequest(
    @Json(name = "id") val productId: String,
    @Json(name = "token") val purchaseToken: String,
    @Json(name = "gameSpecificParams") val additionalParams: AdditionalPromoPurchaseParams? = null
)
