package com.talratro.landlordgo.base.errormanager.errorscreen

/**
 * The full-screen errors that the app reports to the screens.
 */
enum class ErrorScreen {
    MAINTENANCE,
    ERROR_UNHANDLED
}
