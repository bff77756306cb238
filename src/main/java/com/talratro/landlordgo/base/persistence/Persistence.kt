package com.talratro.landlordgo.base.persistence

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.talratro.landlordgo.base.appsettings.AppSettingsStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's state kept on the device, in the default shared preferences (which the Unity build
 * reads back through co.evravan.getrent.persistence.Persistence).
 */
@Singleton
class Persistence @Inject constructor(context: Context, private val settingsStore: AppSettingsStore) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var playerId: String
        get() = preferences.getString(PLAYER_ID, "") ?: ""
        set(value) = preferences.edit().putString(PLAYER_ID, value).apply()

    var playerName: String
        get() = preferences.getString(PLAYER_NAME, "") ?: ""
        set(value) = preferences.edit().putString(PLAYER_NAME, value).apply()

    /** The player's country, or "NOT_INITIALIZED" before one is chosen. */
    var countryCode: String
        get() = preferences.getString(COUNTRY_CODE, NOT_INITIALIZED) ?: NOT_INITIALIZED
        set(value) = preferences.edit().putString(COUNTRY_CODE, value).apply()

    /** Whether the player has seen how a property's level-up works. */
    fun isLevelUpInfoSeen() = preferences.getBoolean(LEVEL_UP_INFO_SEEN, false)

    /** Whether the player has been shown that auctions are open to them. */
    fun isAuctionEnabled() = preferences.getBoolean(AUCTION_ENABLED, false)

    fun setAuctionEnabled(enabled: Boolean) = preferences.edit().putBoolean(AUCTION_ENABLED, enabled).apply()

    /** The map filter's two switches. */
    fun isFirstFilterEnabled() = preferences.getBoolean(FIRST_FILTER, false)

    fun setFirstFilterEnabled(enabled: Boolean) = preferences.edit().putBoolean(FIRST_FILTER, enabled).apply()

    fun isSecondFilterEnabled() = preferences.getBoolean(SECOND_FILTER, false)

    fun setSecondFilterEnabled(enabled: Boolean) = preferences.edit().putBoolean(SECOND_FILTER, enabled).apply()

    /** The link that invites a friend, naming this player as the one who referred them. */
    fun inviteLink() = "$INVITE_LINK?referrerId=$playerId"

    fun isProfileSetUp() = preferences.getBoolean(PROFILE_SET_UP, false)

    fun setProfileSetUp(setUp: Boolean) = preferences.edit().putBoolean(PROFILE_SET_UP, setUp).apply()

    /** Whether finishing the profile setup opens the main screen: it does during onboarding. */
    fun shouldNavigateToMain() = !onboardingComplete

    var onboardingComplete: Boolean
        get() = preferences.getBoolean(ONBOARDING_COMPLETE, false)
        set(value) = preferences.edit().putBoolean(ONBOARDING_COMPLETE, value).apply()

    fun isAppRated() = preferences.getBoolean(APP_RATED, false)

    fun setAppRated(rated: Boolean) = preferences.edit().putBoolean(APP_RATED, rated).apply()

    /** Whether data from an earlier app version is still to be moved. */
    fun needsMigration() = preferences.getInt(DATA_VERSION, 0) < CURRENT_DATA_VERSION

    fun migrate() = preferences.edit().putInt(DATA_VERSION, CURRENT_DATA_VERSION).apply()

    fun hasAutoCollectSetting() = settingsStore.hasAutoCollect()

    fun hasAgentsSetting() = settingsStore.hasAlwaysShowAgents()

    /** When the app last went to the background, or -1. */
    fun backgroundTimestamp() = preferences.getLong(BACKGROUND_TIMESTAMP, -1L)

    fun setBackgroundTimestamp(timestamp: Long) = preferences.edit().putLong(BACKGROUND_TIMESTAMP, timestamp).apply()

    /** Referral links whose rewards the server has not given yet. */
    fun pendingReferralLinks(): Set<String> = preferences.getStringSet(PENDING_REFERRALS, emptySet())!!.toSet()

    fun addPendingReferralLink(referrerId: String) =
        preferences.edit().putStringSet(PENDING_REFERRALS, pendingReferralLinks() + referrerId).apply()

    fun removePendingReferralLink(referrerId: String) =
        preferences.edit().putStringSet(PENDING_REFERRALS, pendingReferralLinks() - referrerId).apply()

    /** The token of the player's signed-in session, or "" when signed out. */
    var authToken: String
        get() = preferences.getString(AUTH_TOKEN, "") ?: ""
        set(value) = preferences.edit().putString(AUTH_TOKEN, value).apply()

    fun setLoggedIn(loggedIn: Boolean) = preferences.edit().putBoolean(LOGGED_IN, loggedIn).apply()

    /** The agent the player sent out last. */
    fun setAgentId(agentId: Int) = preferences.edit().putInt(AGENT_ID, agentId).apply()

    /** How the property lists are sorted and filtered. */
    fun setSortBy(value: String) = preferences.edit().putString(SORT_BY, value).apply()

    fun setSortMode(value: String) = preferences.edit().putString(SORT_MODE, value).apply()

    fun setSortOrder(value: String) = preferences.edit().putString(SORT_ORDER, value).apply()

    fun setFilterBy(value: String) = preferences.edit().putString(FILTER_BY, value).apply()

    fun setFilterMode(value: String) = preferences.edit().putString(FILTER_MODE, value).apply()

    fun setFilterValue(value: String) = preferences.edit().putString(FILTER_VALUE, value).apply()

    fun setHasSeenIntro(seen: Boolean) = preferences.edit().putBoolean(SEEN_INTRO, seen).apply()

    fun setHasSeenWelcome(seen: Boolean) = preferences.edit().putBoolean(SEEN_WELCOME, seen).apply()

    /** The push notifications switch of the app's settings. */
    fun setNotificationsEnabled(enabled: Boolean) = settingsStore.save(settingsStore.get().copy(notificationsEnabled = enabled))

    /** "NOT_INITIALIZED" starts the tutorial again: onboarding is then complete only once it ends. */
    fun setTutorialState(state: String) {
        onboardingComplete = state != NOT_INITIALIZED
    }

    /** The health-check page that the player dismissed. */
    fun setDismissedWebViewUrl(url: String) = preferences.edit().putString(DISMISSED_WEB_VIEW_URL, url).apply()

    private companion object {
        const val PLAYER_NAME = "player_name"
        const val COUNTRY_CODE = "country_code"
        const val NOT_INITIALIZED = "NOT_INITIALIZED"
        const val PROFILE_SET_UP = "profile_set_up"
        const val ONBOARDING_COMPLETE = "onboarding_complete"
        const val DATA_VERSION = "data_version"
        const val CURRENT_DATA_VERSION = 1
        const val BACKGROUND_TIMESTAMP = "background_timestamp"
        const val PENDING_REFERRALS = "pending_referrals"
        const val PLAYER_ID = "player_id"
        const val LEVEL_UP_INFO_SEEN = "level_up_info_seen"
        const val AUCTION_ENABLED = "auction_enabled"
        const val FIRST_FILTER = "filter_first"
        const val SECOND_FILTER = "filter_second"
        const val INVITE_LINK = "https://invite.example.com/referral"
        const val APP_RATED = "app_rated"
        const val DISMISSED_WEB_VIEW_URL = "dismissed_web_view_url"
        const val AUTH_TOKEN = "auth_token"
        const val LOGGED_IN = "logged_in"
        const val AGENT_ID = "agent_id"
        const val SORT_BY = "sort_by"
        const val SORT_MODE = "sort_mode"
        const val SORT_ORDER = "sort_order"
        const val FILTER_BY = "filter_by"
        const val FILTER_MODE = "filter_mode"
        const val FILTER_VALUE = "filter_value"
        const val SEEN_INTRO = "seen_intro"
        const val SEEN_WELCOME = "seen_welcome"
    }
}
