package com.talratro.landlordgo

/**
 * A screen that can ask the player to register, for the reason [MainActivity.RegistrationReminder] gives.
 */
interface RegistrationNavigator {
    fun openRegistration(mode: MainActivity.RegistrationReminder)
}
