package com.talratro.landlordgo.base.levelupproperty

import com.talratro.landlordgo.base.model.PropertyDetails
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import org.threeten.bp.Duration

/**
 * The head of the level-up screen: the property's next tier and its cost, the player's shares and
 * their value, and how long the level-up takes.
 */
data class PropertyHeaderState(
    val details: PropertyDetails,
    val shareValue: Long,
    val shares: Int,
    val icon: PropertyIcon,
    val timeToLevel: Duration? = null
)
