/*
 * Reads and writes the player's app settings as one AppSettings value in a private
 * shared-preferences file, one key per field. A key that was never stored reads as its default:
 * BALANCED for the location mode, false for locationSetByUser, and true for each other flag. The
 * has methods tell a stored value apart from such a default.
 */
package com.talratro.landlordgo.base.appsettings

import android.content.Context
import com.talratro.landlordgo.base.settings.AppSettings
import com.talratro.landlordgo.base.settings.LocationMode
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's app settings, kept on the device.
 */
@Singleton
class AppSettingsStore @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * LocationMode.valueOf throws if the stored name matches no constant. Renaming a constant
     * therefore makes get fail for players who saved the old name.
     */
    fun get() = AppSettings(
        locationMode = LocationMode.valueOf(preferences.getString("location_mode", null) ?: LocationMode.BALANCED.name),
        locationSetByUser = preferences.getBoolean("location_set_by_user", false),
        musicEnabled = preferences.getBoolean("music", true),
        soundEnabled = preferences.getBoolean("sound", true),
        notificationsEnabled = preferences.getBoolean("notifications", true),
        autoCollect = preferences.getBoolean("auto_collect", true),
        alwaysShowAgents = preferences.getBoolean("always_show_agents", true)
    )

    /** Whether the player's auto-collect setting is stored. */
    fun hasAutoCollect() = preferences.contains("auto_collect")

    fun hasAlwaysShowAgents() = preferences.contains("always_show_agents")

    /**
     * Writes all seven fields on each call. apply updates memory at once and writes to disk in the
     * background, so no success is reported.
     */
    fun save(settings: AppSettings) = preferences.edit()
        .putString("location_mode", settings.locationMode.name)
        .putBoolean("location_set_by_user", settings.locationSetByUser)
        .putBoolean("music", settings.musicEnabled)
        .putBoolean("sound", settings.soundEnabled)
        .putBoolean("notifications", settings.notificationsEnabled)
        .putBoolean("auto_collect", settings.autoCollect)
        .putBoolean("always_show_agents", settings.alwaysShowAgents)
        .apply()
}
