package com.talratro.landlordgo.base.bank.specialoffers

import java.io.Serializable

/**
 * A bundle of a special-offers pack: its store product, what it grants, and its store price once
 * known. [promoId] is the pack's id, which the purchase check is sent with.
 */
data class SpecialOffersBundleViewModel(
    val sku: String?,
    val name: String?,
    var price: String? = null,
    val spanSize: Int = 1,
    val promoId: String? = null,
    val cash: Long = 0,
    val coins: Int = 0,
    val allSkillsCount: Int = 0,
    val skills: List<Pair<String, Int>> = emptyList(),
    val clickHandler: ((SpecialOffersBundleViewModel) -> Unit)? = null
) : Serializable
