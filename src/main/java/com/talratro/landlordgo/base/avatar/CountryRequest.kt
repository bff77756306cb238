/*
 * Request body that carries only the player's country, wrapped as geoInfo.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class CountryRequest(val geoInfo: PlayerLocation)
