/*
 * Per-level refill setting that Moshi fills from the JSON key cash_refill_cost_divider.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RefillConfig(
    val level: Int,
    @Json(name = "cash_refill_cost_divider") val cashPerCoin: Long
)
