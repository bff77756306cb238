/*
 * Holds a city and country; text joins only the non-blank parts, so a blank city leaves just the
 * country.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Address(val city: String?, val country: String?) : Serializable {
    val text =
        listOf(city, country).filter { !it.isNullOrBlank() }.joinToString(", ")
}
