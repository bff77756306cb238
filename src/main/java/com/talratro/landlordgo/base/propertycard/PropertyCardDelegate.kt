package com.talratro.landlordgo.base.propertycard

import androidx.fragment.app.FragmentActivity
import com.talratro.landlordgo.base.portfolio.PortfolioRepository
import common.android.app.context.ContextProvider
import javax.inject.Inject

/**
 * Opens and closes a property's card over the screen in front.
 */
class PropertyCardDelegate @Inject constructor(
    private val contextProvider: ContextProvider,
    private val portfolioRepository: PortfolioRepository
) : PropertyCardFragment.Delegate {

    private fun screen() = contextProvider.currentContext() as? FragmentActivity

    /** The card of a property the player knows, in [state]. */
    fun showProperty(id: String, state: PropertyState) {
        val venue = portfolioRepository.current().firstOrNull { it.venueId == id }?.venue() ?: return
        screen()?.let { PropertyCardFragment.show(venue, android.R.id.content, it.supportFragmentManager) }
    }

    fun dismiss() {
        screen()?.let { PropertyCardFragment.dismiss(it.supportFragmentManager) }
    }
}
