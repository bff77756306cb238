package com.talratro.landlordgo.base.bank.specialoffers

/**
 * A bundle of a special-offers pack, with its store price once known.
 */
data class SpecialOffersBundleViewModel(
    val productId: String?,
    val name: String?,
    var price: String? = null
)
