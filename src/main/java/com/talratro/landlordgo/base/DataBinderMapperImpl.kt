package com.talratro.landlordgo.base

import com.talratro.landlordgo.base.databinding.BankBinding
import com.talratro.landlordgo.base.databinding.CashRefillBinding
import com.talratro.landlordgo.base.databinding.SharePopupBinding
import com.talratro.landlordgo.base.databinding.SpecialOffersBundleBinding
import com.talratro.landlordgo.base.databinding.RewardsPopupBinding
import com.talratro.landlordgo.base.databinding.SpecialOfferBinding

/**
 * The base module's layouts and their bindings.
 */
class DataBinderMapperImpl : LayoutBindingMapper(
    mapOf(
        LayoutIds.rewardsPopup to ::RewardsPopupBinding,
        LayoutIds.activitySpecialOffer to ::SpecialOfferBinding,
        R.layout.bank to ::BankBinding,
        R.layout.cash_refill to ::CashRefillBinding,
        R.layout.special_offers_bundle to ::SpecialOffersBundleBinding,
        LayoutIds.sharePopupActivity to ::SharePopupBinding,
    ),
    { listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl()) }
)
