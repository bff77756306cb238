/*
 * Carries the display data for one offer bundle, the element type of the offers list in
 * SpecialOffersRCModel.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every field is nullable and defaults to null, so callers must handle any of them being absent.
 */
@Keep
data class SpecialOffersBundleRCModel(
    val bundleId: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    val detailImageUrl: String? = null,
    val tag: String? = null,
    val span: Int? = null,
): Serializable
