package com.talratro.landlordgo.base.persistence

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's state kept on the device, in the default shared preferences (which the Unity build
 * reads back through co.evravan.getrent.persistence.Persistence).
 */
@Singleton
class Persistence @Inject constructor(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var playerId: String
        get() = preferences.getString(PLAYER_ID, "") ?: ""
        set(value) = preferences.edit().putString(PLAYER_ID, value).apply()

    fun isAppRated() = preferences.getBoolean(APP_RATED, false)

    fun setAppRated(rated: Boolean) = preferences.edit().putBoolean(APP_RATED, rated).apply()

    private companion object {
        const val PLAYER_ID = "player_id"
        const val APP_RATED = "app_rated"
    }
}
