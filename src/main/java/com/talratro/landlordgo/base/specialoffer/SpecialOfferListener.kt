package com.talratro.landlordgo.base.specialoffer

/**
 * A screen that shows the special-offer popup when an offer is due.
 */
interface SpecialOfferListener {
    fun showSpecialOffer(offerLocation: String)
}
