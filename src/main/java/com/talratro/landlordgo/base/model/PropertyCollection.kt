package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import h.i.a.e_2

/**
 * Bonus is stored as a whole percent, so 15 is shown as "15%".
 */
@Keep
data class PropertyCollection(
    val id: String,
    @e_2(name = "progressCurrent") val currentProgress: Int,
    @e_2(name = "rentBonusCurrent") val currentRentBonus: Int,
    @e_2(name = "progressNextThreshold") val nextProgressThreshold: Int
) {

    fun currentRentBonusText(): String {
        return "$currentRentBonus%"
    }

}
