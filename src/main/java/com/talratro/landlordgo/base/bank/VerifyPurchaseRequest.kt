/*
 * Pairs a product id and purchase token (JSON keys id and token) with an optional promo bundle ID,
 * which is null by default.
 */
package com.talratro.landlordgo.base.bank

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class VerifyPurchaseRequest(
    @Json(name = "id") val productId: String,
    @Json(name = "token") val purchaseToken: String,
    @Json(name = "gameSpecificParams") val additionalParams: AdditionalPurchaseParams? = null
)
