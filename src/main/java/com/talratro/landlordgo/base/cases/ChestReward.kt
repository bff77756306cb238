/*
 * Pairs a chest id with the list of rewards it grants.
 */
package com.talratro.landlordgo.base.cases

import androidx.annotation.Keep

@Keep
data class ChestReward(
    val id: String,
    val rewards: List<RewardDetail>
)
