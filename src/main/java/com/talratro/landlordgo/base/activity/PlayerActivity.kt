/*
 * Records one player action as a type, a timestamp defaulting to creation time, and string
 * parameters.
 */
package com.talratro.landlordgo.base.activity

import androidx.annotation.Keep
import java.util.Date

@Keep
data class PlayerActivity(
    val type: String = "",
    val date: Date = Date(),
    val params: Map<String, String> = mapOf(),
)
