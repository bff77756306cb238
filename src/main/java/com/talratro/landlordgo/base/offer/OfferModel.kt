package com.talratro.landlordgo.base.offer

import java.io.Serializable

/**
 * An offer another player made for the player's shares, shown over the main screen.
 */
data class OfferModel(val offer: PropertyOffer) : Serializable
