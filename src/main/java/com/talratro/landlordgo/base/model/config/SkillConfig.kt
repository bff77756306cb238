package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Describes a skill.
 * @property nameId key of the skill's display name
 * @property descriptionId key of the skill's description
 * @property iconUrl the icon url
 */
@Keep
data class SkillConfig(
    val name: String,
    val max: Int,
    @Json(name = "name_id")
    val nameId: String,
    @Json(name = "description_id")
    val descriptionId: String,
    @Json(name = "icon_url")
    val iconUrl: String
)
