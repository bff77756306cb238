package com.talratro.landlordgo

/**
 * The tab changes that screens over the main screen ask for.
 */
interface MainNavigator {
    fun openPortfolio()
    fun openBuyProperties()
    fun isDashboardVisible(): Boolean
}
