/*
 * Country code that the request bodies wrap under geoInfo.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class PlayerLocation(val countryCode: String)
