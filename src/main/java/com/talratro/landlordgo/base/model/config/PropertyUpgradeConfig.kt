/*
 * Describes one property upgrade by its id, name and description ids, two icon fields and a
 * whole-number rent bonus percent. It is Serializable, like MarketplaceConfig.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class PropertyUpgradeConfig(
    val id: Int,
    @Json(name = "name_id") val nameId: String,
    @Json(name = "description_id") val descriptionId: String,
    @Json(name = "icon_name") val iconUrlWithCircle: String,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "bonus_rent") val rentBonusPercent: Int
): Serializable
