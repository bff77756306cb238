package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import h.i.a.e_2
import java.io.Serializable

/**
 * Fields with defaults fall back to 0.0. Only guaranteed defaults to null, so readers must handle
 * it being absent.
 */
@Keep
data class PropertyEarnings(
    @e_2(name = "revenue") val rentBasePerShare: Double,
    @e_2(name = "costs") val costsPerShare: Double,
    @e_2(name = "profit") val profitPerShare: Double,
    @e_2(name = "collection") val rentCollectionPerShare: Double = 0.0,
    @e_2(name = "boost") val boost: Double = 0.0,
    @e_2(name = "upgrades") val rentUpgradesPerShare: Double = 0.0,
    @e_2(name = "landlord") val landlordSkill: Double = 0.0,
    @e_2(name = "innovator") val innovatorSkill: Double = 0.0,
    val guaranteed: Double? = null
) : Serializable
