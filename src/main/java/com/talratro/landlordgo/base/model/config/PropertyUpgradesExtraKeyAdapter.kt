/*
 * Wraps a list of property upgrade configs in one field named id.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class PropertyUpgradesExtraKeyAdapter(
    internal val id: List<PropertyUpgradeConfig>
)
