/*
 * Holds balance, level and threshold figures, and derives from property value both the progress
 * toward the next threshold and the formatted amount still needed.
 */
package com.talratro.landlordgo.base.summary

import androidx.annotation.Keep
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.util.format.AmountFormatter
import java.util.Date
import kotlin.math.max
import kotlin.math.min

@Keep
data class Summary(
    val balance: Balance,
    val propertyValue: Long,
    val currentLevelThreshold: Long,
    val nextLevelThreshold: Long,
    val level: Int,
    val boostEndDate: Date?
) {
    val levelProgress: Float
        get() {
            // Gives the share of the gap between thresholds already covered, capped at 1 but not
            // floored; with current 100, next 300 and value 200 it gives 100/200 = 0.5.
            return min(
                1f,
                ((propertyValue - currentLevelThreshold).toFloat()) / (nextLevelThreshold - currentLevelThreshold)
            )
        }

    /**
     * Clamped at zero, so a value past the next threshold reports 0, not a negative amount.
     */
    private val propertyValueToNextLevel: Long
        get() = max(nextLevelThreshold - propertyValue, 0L)

    val propertyValueToNextLevelText: String
        get() = AmountFormatter.format(propertyValueToNextLevel)
}
