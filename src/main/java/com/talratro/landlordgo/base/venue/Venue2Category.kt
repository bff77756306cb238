/*
 * Serializable pair of a category id and its valuation level.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Venue2Category(
    val id: String,
    val valuationLevel: Int
) : Serializable
