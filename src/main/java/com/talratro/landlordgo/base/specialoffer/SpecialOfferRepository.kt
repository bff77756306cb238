package com.talratro.landlordgo.base.specialoffer

import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The special offers on sale now: those of the remote config whose time has come and not passed,
 * and that the player has not bought.
 */
@Singleton
class SpecialOfferRepository @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val store: SpecialOfferStore
) {
    private var offers: List<SpecialOffer>? = null

    fun refresh() {
        val now = Date()
        offers = remoteConfig.getSpecialOffers().filter { offer ->
            offer.UUID?.let(store::isPurchased) != true &&
                offer.startDateTime?.after(now) != true &&
                offer.endDateTime?.before(now) != true
        }
    }

    fun currentOffer(): SpecialOffer? {
        if (offers == null) refresh()
        return offers?.firstOrNull()
    }
}
