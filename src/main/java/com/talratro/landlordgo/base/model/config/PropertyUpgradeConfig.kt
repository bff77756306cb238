package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import h.i.a.e_2

import java.io.Serializable

/**
 * Being Serializable, every field must stay serializable; today all are Int or String.
 */
@Keep
data class PropertyUpgradeConfig(
    val id: Int,
    @e_2(name = "name_id") val nameId: String,
    @e_2(name = "description_id") val descriptionId: String,
    @e_2(name = "icon_name") val iconUrlWithCircle: String,
    @e_2(name = "icon_url") val iconUrl: String,
    @e_2(name = "bonus_rent") val rentBonusPercent: Int
): Serializable
