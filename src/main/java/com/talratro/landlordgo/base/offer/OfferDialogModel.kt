package com.talratro.landlordgo.base.offer

import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import java.io.Serializable

/**
 * What the offer overlay shows: an offer for the player's shares (the event's snapshot), the
 * event's icon and the texts of what can be done with it.
 */
data class OfferDialogModel(
    val eventId: String,
    val eventIcon: PropertyIcon,
    val eventSnapshot: PropertyOffer,
    val eventActions: List<String>,
    val isCounterOffer: Boolean
) : Serializable
