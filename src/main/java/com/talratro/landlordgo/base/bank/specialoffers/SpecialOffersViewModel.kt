package com.talratro.landlordgo.base.bank.specialoffers

import java.util.Date

/**
 * A special-offers pack: its bundles, and whether it is still on sale (not bought, not expired).
 */
data class SpecialOffersViewModel(
    val id: String?,
    val name: String?,
    val bundles: List<SpecialOffersBundleViewModel>,
    val expiresAt: Date? = null,
    val isActive: Boolean = true,
    val timerActionHandler: ((SpecialOffersViewModel) -> Unit)? = null
)
