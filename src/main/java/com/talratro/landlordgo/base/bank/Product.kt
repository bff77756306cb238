package com.talratro.landlordgo.base.bank

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Kotlin names differ from the JSON keys: amount maps to coinReward, and productName to name.
 */
@Keep
data class Product(
    @Json(name = "amount")
    val coinReward: Int,
    @Json(name = "productName")
    val name: String,
    @Json(name = "inAppID")
    val inAppId: InAppId
) {
    /**
     * Product id, taken from the sku of [inAppId].
     */
    val id: String
        get() = inAppId.sku
}
