/*
 * Holds a property's per-share daily earnings from JSON; revenue, costs and profit must be given,
 * the other parts have defaults.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only guaranteed is nullable, so an absent value stays distinct from 0.0.
 */
@Keep
data class PropertyEarnings(
    @Json(name = "revenue") val rentBasePerShare: Double,
    @Json(name = "costs") val costsPerShare: Double,
    @Json(name = "profit") val profitPerShare: Double,
    @Json(name = "collection") val rentCollectionPerShare: Double = 0.0,
    @Json(name = "boost") val boost: Double = 0.0,
    @Json(name = "upgrades") val rentUpgradesPerShare: Double = 0.0,
    @Json(name = "landlord") val landlordSkill: Double = 0.0,
    @Json(name = "innovator") val innovatorSkill: Double = 0.0,
    val guaranteed: Double? = null
) : Serializable
