/*
 * Binds the JSON "name" array to a list of skill configs.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class SkillsExtraKeyAdapter(@Json(name = "name") val skills: List<SkillConfig>)
