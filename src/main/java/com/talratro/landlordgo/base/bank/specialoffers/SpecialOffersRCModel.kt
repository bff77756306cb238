/*
 * Describes a group of special offers, each offer being a SpecialOffersBundleRCModel.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi generates the JSON adapter for this class, and offers has no default, so it must be
 * present and non-null in the JSON or parsing fails.
 */
@JsonClass(generateAdapter = true)
@Keep
data class SpecialOffersRCModel(
    val UUID: String? = null,
    val name: String? = null,
    val description: String? = null,
    val iconUrl: String? = null,
    val offers: List<SpecialOffersBundleRCModel>,
): Serializable
