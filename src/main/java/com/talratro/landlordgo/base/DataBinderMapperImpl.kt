package com.talratro.landlordgo.base

import com.talratro.landlordgo.base.databinding.RewardsPopupBinding
import com.talratro.landlordgo.base.databinding.SpecialOfferBinding

/**
 * The base module's layouts and their bindings.
 */
class DataBinderMapperImpl : LayoutBindingMapper(
    mapOf(
        LayoutIds.rewardsPopup to ::RewardsPopupBinding,
        LayoutIds.activitySpecialOffer to ::SpecialOfferBinding,
    ),
    { listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl()) }
)
