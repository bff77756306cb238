package com.talratro.landlordgo.base.levelupproperty

import java.io.Serializable

/** A property's new level, the player's net worth after it, and the levels still to come. */
data class LevelUpProperty(
    val level: Int,
    val networth: Long,
    val followingLevels: Int = 0
) : Serializable
