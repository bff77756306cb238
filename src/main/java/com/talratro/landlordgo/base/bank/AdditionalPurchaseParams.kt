/*
 * Carries a promo bundle ID, which Moshi writes under the JSON key promoBundleID.
 */
package com.talratro.landlordgo.base.bank

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AdditionalPurchaseParams(
    @Json(name = "promoBundleID") val promoBundleID: String
)
