package com.talratro.landlordgo.base.settings

/**
 * How often and how precisely the player's location is followed.
 */
enum class LocationMode {
    ACCURACY,
    BALANCED,
    ENERGY_SAVER
}
