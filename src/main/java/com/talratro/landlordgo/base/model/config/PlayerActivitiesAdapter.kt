/*
 * Wraps a list of player activity configs in one field named id.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class PlayerActivitiesAdapter(
    internal val id: List<PlayerActivityConfig>
)
