package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep
import h.i.a.e_2

/**
 * The e_2 name "Combined" is capitalised, unlike the property it tags.
 */
@Keep
data class AvatarRequirementsBase(
    @e_2(name =  "Combined") val combinedRequirements: CombinedCoinRequirement
)
