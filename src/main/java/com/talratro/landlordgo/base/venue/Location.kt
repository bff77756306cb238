/*
 * A latitude and longitude pair, serializable so it can be passed between components.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Location(
    val latitude: Double,
    val longitude: Double
) : Serializable
