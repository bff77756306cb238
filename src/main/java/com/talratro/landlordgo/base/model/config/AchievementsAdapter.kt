/*
 * Holds the achievement list, which is read from a JSON key named id because no @Json name is
 * given.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class AchievementsAdapter(val id: List<AchievementConfig>)
