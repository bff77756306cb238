/*
 * Completed level-up data: the reached tier, the next tier's valuation and its cash or coin costs,
 * all nullable.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class LevelUpFinished(
    val tier: Int?,
    val nextTierValuation: Long?,
    val costInCash: Long?,
    val costInCoin: Int?
) : Serializable
