package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import h.i.a.e_2
import java.io.Serializable

/**
 * This is Serializable, so every nested type it holds must be Serializable too.
 */
@Keep
data class PropertyDetails(
    @e_2(name = "dailyEstimations") val dailyEarnings: PropertyEarnings,
    val upgrades: List<PropertyUpgrade>,
    val levelUp: LevelUp
) : Serializable
