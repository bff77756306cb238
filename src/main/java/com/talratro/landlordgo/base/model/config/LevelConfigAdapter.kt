/*
 * Wraps a list of LevelConfig entries in its internal id property.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class LevelConfigAdapter(
    internal val id: List<LevelConfig>
)
