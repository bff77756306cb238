/*
 * Groups a property's daily earnings, upgrades and level-up data; the dailyEstimations JSON field
 * fills dailyEarnings.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class PropertyDetails(
    @Json(name = "dailyEstimations") val dailyEarnings: PropertyEarnings,
    val upgrades: List<PropertyUpgrade>,
    val levelUp: LevelUp
) : Serializable
