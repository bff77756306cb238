/*
 * Top-level requirements wrapper, which Moshi reads from the JSON key Combined.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AvatarRequirementsBase(
    @Json(name =  "Combined") val combinedRequirements: CombinedCoinRequirement
)
