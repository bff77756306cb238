/*
 * Holds a collection's progress and rent bonus, mapped by Moshi from differently named JSON
 * fields.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class PropertyCollection(
    val id: String,
    @Json(name = "progressCurrent") val currentProgress: Int,
    @Json(name = "rentBonusCurrent") val currentRentBonus: Int,
    @Json(name = "progressNextThreshold") val nextProgressThreshold: Int
) {

    /**
     * Appends a percent sign, so a bonus of 12 gives "12%".
     */
    fun currentRentBonusText(): String {
        return "$currentRentBonus%"
    }

}
