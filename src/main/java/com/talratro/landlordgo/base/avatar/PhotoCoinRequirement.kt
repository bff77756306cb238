/*
 * Coin cost wrapper, which Moshi reads from the JSON key CoinRequired.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class PhotoCoinRequirement(
    @Json(name = "CoinRequired") val coinRequired: CoinRequired
)
