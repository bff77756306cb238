package com.talratro.landlordgo.base.levelup

import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.rewards.Reward
import java.io.Serializable

/**
 * A player level-up to celebrate: the levels, the coins they bring and what they unlock.
 */
data class LevelUpModel(
    val fromLevel: Int,
    val toLevel: Int,
    val coins: Int?,
    val rewards: List<Reward>,
    val avatar: Avatar? = null
) : Serializable
