package com.talratro.landlordgo.base.bank.specialoffers

import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The special-offers packs that the remote config lists.
 */
@Singleton
class SpecialOffersRepository @Inject constructor(private val remoteConfig: RemoteConfig) {

    private var offers: List<SpecialOffersViewModel>? = null

    fun offers(): List<SpecialOffersViewModel>? {
        if (offers == null) offers = remoteConfig.getSpecialOfferBundles().map(::SpecialOffersViewModel)
        return offers
    }
}
