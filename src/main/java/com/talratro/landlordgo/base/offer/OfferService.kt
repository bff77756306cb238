package com.talratro.landlordgo.base.offer

import io.reactivex.Single

/**
 * The game server's offers for other players' shares.
 */
interface OfferService {
    fun makeOffer(request: MakeOfferRequest): Single<PropertyOffer>
}
