/*
 * Carries a promo bundle UUID, which Moshi writes under the JSON key promoBundleUUID.
 */
package com.talratro.landlordgo.base.bank

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AdditionalPromoPurchaseParams(
    @Json(name = "promoBundleUUID") val promoBundleUUID: String
)
