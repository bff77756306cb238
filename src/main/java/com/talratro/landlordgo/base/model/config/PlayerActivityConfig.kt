package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import h.i.a.e_2

/**
 * All four fields are non-null Strings; unlike some sibling configs, not Serializable.
 */
@Keep
data class PlayerActivityConfig(
    val type: String,
    @e_2(name = "title_id") val titleId: String,
    @e_2(name = "description_id") val descriptionId: String,
    @e_2(name = "icon_url") val iconUrl: String
)
