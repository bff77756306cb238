package com.talratro.landlordgo.base.specialoffer

/**
 * A special offer on screen, with its price once the store gives it.
 */
data class SpecialOfferState(
    val offer: SpecialOffer,
    val price: String? = null
)
