/*
 * Names the seller, venue, share count and offered amount for an offer.
 */
package com.talratro.landlordgo.base.offer

import androidx.annotation.Keep

@Keep
data class MakeOfferRequest(
    val sellerId: String,
    val venueId: String,
    val shares: Int,
    val offer: PropertyOffer.Offer
)
