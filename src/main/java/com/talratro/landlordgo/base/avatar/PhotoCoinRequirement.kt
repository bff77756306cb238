package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import h.i.a.e_2

/**
 * Wraps CoinRequired under the capitalised e_2 name "CoinRequired" rather than coinRequired.
 */
@Keep
data class PhotoCoinRequirement(
    @e_2(name = "CoinRequired") val coinRequired: CoinRequired
)
