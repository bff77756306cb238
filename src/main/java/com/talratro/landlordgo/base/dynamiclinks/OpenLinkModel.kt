/*
 * Data class bundling reward requests, a campaign ID string and a nullable referrer player.
 */
package com.talratro.landlordgo.base.dynamiclinks

import androidx.annotation.Keep

import com.talratro.landlordgo.base.model.Player
import com.talratro.landlordgo.base.rewards.RewardRequestModel

@Keep
data class OpenLinkModel(
    val rewards: List<RewardRequestModel>,
    val campaignID: String,
    val referrerPlayer: Player?
)
