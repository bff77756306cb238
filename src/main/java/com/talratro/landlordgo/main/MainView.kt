/*
 * Callbacks the main presenter makes on the screen, always through its nullable view, so nothing
 * reaches a detached screen. showSpecialOffer, which the presenter also calls, comes from
 * SpecialOfferListener.
 */
package com.talratro.landlordgo.main

import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.navigation.NavDirection
import com.talratro.landlordgo.base.offer.OfferDialogModel
import com.talratro.landlordgo.base.specialoffer.SpecialOfferListener

/**
 * What the main screen's presenter asks of the screen.
 */
interface MainView : SpecialOfferListener {
    fun navigateTo(navDirection: NavDirection)
    fun showOffer(model: OfferDialogModel)
    fun showLevelUp(oldLevel: Int, newLevel: Int, config: Config)
    fun showRegistrationReminder(mode: MainActivity.RegistrationReminder)
    fun changeLocale(locale: String, localeDisplayName: String)
    /**
     * Receives failures of the level-up and profile-load streams.
     */
    fun complain(error: Throwable)
}
