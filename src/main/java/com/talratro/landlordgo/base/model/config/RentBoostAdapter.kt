/*
 * Wraps a list of rent boost configs in one field named id.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class RentBoostAdapter(
    internal val id: List<RentBoostConfig>
)
