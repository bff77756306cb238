package com.talratro.landlordgo.base.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersRCModel
import com.talratro.landlordgo.base.dynamiclinks.CampaignConfigModel
import com.talratro.landlordgo.base.rateus.RateUsConfig
import com.talratro.landlordgo.base.specialoffer.SpecialOffer
import com.talratro.landlordgo.base.support.SupportItemModel
import com.talratro.landlordgo.base.healthcheck.HealthCheckModel
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's settings from Firebase Remote Config, with the app's defaults.
 */
@Singleton
class RemoteConfig @Inject constructor() {

    private val config = FirebaseRemoteConfig.getInstance().apply {
        setDefaultsAsync(mapOf(
            SPECIAL_OFFERS to "[]", SPECIAL_OFFER_BUNDLES to "[]", AD_LOAD_TIMEOUT to 10,
            RATE_US to """{"initial_level":5,"repeat_period":5,"repeat_count":3}""",
            DASHBOARD_START_TAB to false, BOTTOM_SHEET_COLLAPSED to false, FORCE_DEFAULT_SETTINGS to false,
            WELCOME_BACK_ENABLED to true, WELCOME_BACK_INTERVAL to 600, WELCOME_BACK_ADS_ONLY to false,
            CAMPAIGNS to """{"campaigns":{}}""", CONFIG_STAGE to ConfigStage.NONE.name, SUPPORT_ITEMS to "null", HEALTH_CHECK to "null"
        ))
    }

    private val moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(KotlinJsonAdapterFactory())
        .build()

    fun getSpecialOffers(): List<SpecialOffer> =
        moshi.adapter<List<SpecialOffer>>(Types.newParameterizedType(List::class.java, SpecialOffer::class.java))
            .fromJson(config.getString(SPECIAL_OFFERS)) ?: emptyList()

    /** The page to show while the game is checked or down, if one is published. */
    fun getHealthCheck(): HealthCheckModel? = moshi.adapter(HealthCheckModel::class.java).fromJson(config.getString(HEALTH_CHECK))

    /** The subjects the support screen offers, or null when none are published. */
    fun supportItems(): List<SupportItemModel>? =
        moshi.adapter<List<SupportItemModel>>(Types.newParameterizedType(List::class.java, SupportItemModel::class.java))
            .fromJson(config.getString(SUPPORT_ITEMS))

    /** How long, in seconds, an ad may take to load before the reward is given without one. */
    fun adLoadTimeout(): Long = config.getLong(AD_LOAD_TIMEOUT)

    fun getSpecialOfferBundles(): List<SpecialOffersRCModel> =
        moshi.adapter<List<SpecialOffersRCModel>>(Types.newParameterizedType(List::class.java, SpecialOffersRCModel::class.java))
            .fromJson(config.getString(SPECIAL_OFFER_BUNDLES)) ?: emptyList()

    /** When the level-up screen may ask for a rating. */
    fun levelUpConfig(): RateUsConfig? = moshi.adapter(RateUsConfig::class.java).fromJson(config.getString(RATE_US))

    fun campaignConfig(): CampaignConfigModel? = moshi.adapter(CampaignConfigModel::class.java).fromJson(config.getString(CAMPAIGNS))

    /** How a new player starts. */
    val configStage: ConfigStage
        get() = ConfigStage.values().firstOrNull { it.name == config.getString(CONFIG_STAGE) } ?: ConfigStage.TUTORIAL

    fun isDashboardStartTab() = flag(DASHBOARD_START_TAB)

    fun isBottomSheetCollapsedOnStart() = flag(BOTTOM_SHEET_COLLAPSED)

    /** Whether the defaults replace the player's own settings. */
    fun forceDefaultSettings() = flag(FORCE_DEFAULT_SETTINGS)

    fun isWelcomeBackEnabled() = flag(WELCOME_BACK_ENABLED)

    /** How long the player must have been away for the welcome-back popup. */
    fun welcomeBackIntervalSeconds(): Long = config.getLong(WELCOME_BACK_INTERVAL)

    fun isWelcomeBackAdsOnly() = flag(WELCOME_BACK_ADS_ONLY)

    /** Whether the bank shows the button to the player's properties. */
    fun myPropertiesToShow() = flag(MY_PROPERTIES_TO_SHOW)

    private fun flag(key: String) = config.getString(key).toBoolean()

    private companion object {
        const val SPECIAL_OFFER_BUNDLES = "special_offer_bundles"
        const val RATE_US = "rate_us"
        const val CONFIG_STAGE = "config_stage"
        const val CAMPAIGNS = "campaigns"
        const val DASHBOARD_START_TAB = "dashboard_start_tab"
        const val BOTTOM_SHEET_COLLAPSED = "bottom_sheet_collapsed_on_start"
        const val FORCE_DEFAULT_SETTINGS = "force_default_settings"
        const val WELCOME_BACK_ENABLED = "welcome_back_enabled"
        const val WELCOME_BACK_INTERVAL = "welcome_back_interval_seconds"
        const val WELCOME_BACK_ADS_ONLY = "welcome_back_ads_only"
        const val SPECIAL_OFFERS = "special_offers"
        const val AD_LOAD_TIMEOUT = "ad_load_timeout"
        const val MY_PROPERTIES_TO_SHOW = "my_properties_to_show"
        const val SUPPORT_ITEMS = "support_items"
        const val HEALTH_CHECK = "health_check"
    }
}
