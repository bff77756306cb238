package com.talratro.landlordgo.base.portfolio

import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import java.io.Serializable

/**
 * A property of a profile's portfolio; a tap on another player's makes an offer for it. The tap
 * is not carried to another screen, which sets its own.
 */
data class OtherPlayerPortfolioItemViewModel(
    val entry: PortfolioEntry,
    val icon: PropertyIcon,
    @Transient val onClick: (OtherPlayerPortfolioItemViewModel) -> Unit,
    val isOwnProfile: Boolean
) : Serializable
