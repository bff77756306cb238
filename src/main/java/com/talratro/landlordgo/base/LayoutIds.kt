package com.talratro.landlordgo.base

/**
 * The layouts of the base module's screens.
 */
object LayoutIds {
    const val rewardsPopup = R.layout.rewards_popup
    const val activitySpecialOffer = R.layout.activity_special_offer
    const val sharePopupActivity = R.layout.share_popup
}
