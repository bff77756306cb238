package com.talratro.landlordgo.base.onesky

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import io.reactivex.Single
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's texts in the player's language, and the player's choice of language.
 */
@Singleton
class LocalisationManager @Inject constructor(context: Context) {

    private val resources = context.resources

    private val preferences = context.getSharedPreferences("localisation", Context.MODE_PRIVATE)

    /** Keeps [locale] as the game's language; true when it differs from the one before. */
    fun setLocale(restart: Boolean, locale: String, localeDisplayName: String): Single<Boolean> = Single.fromCallable {
        val changed = preferences.getString(LOCALE, null) != locale
        preferences.edit().putString(LOCALE, locale).putString(LOCALE_NAME, localeDisplayName).apply()
        Locale.setDefault(Locale.forLanguageTag(locale))
        changed && restart
    }

    /** Puts the stored language, if any, on the app's resources, as the app starts. */
    fun applyStoredLocale() {
        val locale = Locale.forLanguageTag(preferences.getString(LOCALE, null) ?: return)
        Locale.setDefault(locale)
        resources.updateConfiguration(Configuration(resources.configuration).apply { setLocale(locale) }, resources.displayMetrics)
    }

    companion object {
        private const val LOCALE = "locale"
        private const val LOCALE_NAME = "locale_name"

        fun getString(context: Context, @StringRes id: Int): String = context.getString(id)

        /** The game's text under [key], or the key itself where the game has none. */
        fun translate(context: Context, key: String): String =
            context.resources.getIdentifier(key, "string", context.packageName).takeIf { it != 0 }?.let(context::getString) ?: key
    }
}
