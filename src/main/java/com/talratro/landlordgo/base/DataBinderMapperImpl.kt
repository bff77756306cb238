package com.talratro.landlordgo.base

import com.talratro.landlordgo.base.databinding.*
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
        LayoutIds.activity_collection_details to ::CollectionDetailsBinding,
        LayoutIds.activity_confirmation_popup to ::ConfirmationPopupBinding,
        R.layout.filter_venues to ::FilterVenuesBinding,
        LayoutIds.activity_influence_converter to ::ActivityInfluenceConverterBinding,
        LayoutIds.activityOwnershipCert to ::OwnershipCertBinding,
        LayoutIds.property_upgrade_card to ::PropertyUpgradeCardBinding,
        LayoutIds.SINGLE_ACTION to ::SingleActionBinding,
        LayoutIds.SINGLE_CHOICE to ::SingleChoiceBinding,
        R.layout.activity_level_up_property to ::ActivityLevelUpPropertyBinding,
        R.layout.activity_level_up_completed to ::ActivityLevelUpCompletedBinding,
        R.layout.make_property_offer to ::MakePropertyOfferBinding,
        R.layout.activity_sell_property to ::ActivitySellPropertyBinding,
        LayoutIds.CHANGE_NAME to ::ChangeNameBinding,
        R.layout.profile to ::ProfileBinding,
        R.layout.item_profile_collection to ::ItemProfileCollectionBinding,
        R.layout.item_portfolio_entry to ::ItemPortfolioEntryBinding,
        LayoutIds.portfolioListPopup to ::PortfolioListPopupBinding,
        LayoutIds.profileEditor to ::ProfileEditorBinding,
        LayoutIds.errorScreenActivity to ::ErrorScreenBinding,
        LayoutIds.activity_full_screen_web_view to ::ActivityFullScreenWebViewBinding,
        LayoutIds.activity_credits to ::CreditsBinding,
        LayoutIds.claim_case to ::ClaimCaseBinding,
        R.layout.activity_ar to ::ActivityArBinding,
    ),
    { listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl()) }
)
