/*
 * Names layout ids of the base module as constants copied from R.layout, so the base mapper and
 * other code can refer to them through one object. SPINNER_ITEM is the only one here that the base
 * DataBinderMapperImpl does not map to a binding.
 */
package com.talratro.landlordgo.base

/**
 * The layouts of the base module's screens.
 */
object LayoutIds {
    const val rewardsPopup = R.layout.rewards_popup
    const val activitySpecialOffer = R.layout.activity_special_offer
    const val sharePopupActivity = R.layout.share_popup
    const val activity_collection_details = R.layout.activity_collection_details
    const val activity_confirmation_popup = R.layout.activity_confirmation_popup
    const val activity_influence_converter = R.layout.activity_influence_converter
    const val activityOwnershipCert = R.layout.activity_ownership_cert
    const val property_upgrade_card = R.layout.property_upgrade_card
    const val SINGLE_ACTION = R.layout.single_action
    const val SINGLE_CHOICE = R.layout.single_choice
    const val CHANGE_NAME = R.layout.change_name
    const val SPINNER_ITEM = R.layout.country_spinner_item
    const val portfolioListPopup = R.layout.portfolio_list_popup
    const val profileEditor = R.layout.profile_editor
    const val errorScreenActivity = R.layout.error_screen
    const val activity_full_screen_web_view = R.layout.activity_full_screen_web_view
    const val activity_credits = R.layout.activity_credits
    const val claim_case = R.layout.claim_case
}
