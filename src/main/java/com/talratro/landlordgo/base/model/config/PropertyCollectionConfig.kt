package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import h.i.a.e_2

/**
 * The colour is held as a raw String; no parsing happens here.
 */
@Keep
data class PropertyCollectionConfig(
    @e_2(name = "name_id") val nameId: String,
    @e_2(name = "icon_url") val iconUrl: String,
    @e_2(name = "colour") val colorString: String
)
