package com.talratro.landlordgo.base.bank

import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersConfigResponse
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersStateResponse
import io.reactivex.Single

/**
 * The game server's bank: the coin bundles on sale, and the special-offers bundles' rewards and
 * each pack's state for the player.
 */
interface BankService {
    fun products(): Single<List<Product>>

    fun specialOfferRewards(): Single<List<SpecialOffersConfigResponse>>

    fun specialOfferState(packId: String): Single<SpecialOffersStateResponse>
}
