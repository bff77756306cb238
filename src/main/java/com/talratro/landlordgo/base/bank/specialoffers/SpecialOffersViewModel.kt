package com.talratro.landlordgo.base.bank.specialoffers

/**
 * A special-offers pack of the remote config and its bundles.
 */
class SpecialOffersViewModel(val model: SpecialOffersRCModel) {
    private val products = model.offers.map { SpecialOffersBundleViewModel(it.bundleId, it.name) }

    fun products(): List<SpecialOffersBundleViewModel> = products
}
