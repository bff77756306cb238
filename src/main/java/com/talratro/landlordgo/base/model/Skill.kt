/*
 * Holds a skill's level and upgrade cost and builds display strings for its current and next-level
 * impact at construction.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import java.io.Serializable
import kotlin.math.roundToInt

@Keep
data class Skill(
    val name: String,
    val level: Int = 0,
    val upgradeCost: Int = Integer.MAX_VALUE,
    private val impact: Double,
    private val nextLevelImpact: Double,
    private val impactType: String
) : Serializable {

    /**
     * Computed once in init from the private fields; copy() runs the constructor again, so a copy
     * gets fresh strings.
     */
    val impactValue: String
    val nextLevelImpactValue: String

    init {
        // "amount" skills show the raw value, the others a percentage
        impactValue = if (impactType == TYPE_AMOUNT) {
            // toInt truncates, so an amount of 2.9 shows as "2".
            impact.toInt().toString()
        } else {
            (impact * 100).roundToInt().toString() + "%"
        }
        // The other types are rates, so 0.12 shows as "12%".
        nextLevelImpactValue = if (impactType == TYPE_AMOUNT) {
            nextLevelImpact.toInt().toString()
        } else {
            (nextLevelImpact * 100).roundToInt().toString() + "%"
        }
    }

    companion object {
        private const val TYPE_AMOUNT = "amount"
    }

}
