package com.talratro.landlordgo.base

/**
 * The motion states and transitions of the base module's animated layouts.
 */
object MotionIds {
    const val upgrade_card_start = R.id.upgrade_card_start
    const val upgrade_card_shown = R.id.upgrade_card_shown
    const val upgrade_card_bought = R.id.upgrade_card_bought
}

/**
 * The transitions that screens start on the base module's views.
 */
object ViewIds {
    const val portfolioOpen = R.id.portfolio_open
}
