/*
 * Request body that sets a name and, optionally, a country, since geoInfo is nullable.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class NameAndCountryChangeRequest(val name: String, val geoInfo: PlayerLocation?)
