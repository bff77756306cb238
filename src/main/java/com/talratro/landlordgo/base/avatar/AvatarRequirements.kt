/*
 * One avatar requirement: a description and whether the player meets it.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class AvatarRequirements(
    val description: String,
    val satisfied: Boolean
)
