/*
 * Holds a list of current strings plus an optional next string.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RentExtensions(
    val current: List<String>,
    val next: String? = null
): Serializable
