/*
 * Maps keys to AvatarRequirements, which Moshi reads from the JSON key Contextual.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class CombinedCoinRequirement(
    @Json(name = "Contextual") val contextual: Map<String, AvatarRequirements>
)
