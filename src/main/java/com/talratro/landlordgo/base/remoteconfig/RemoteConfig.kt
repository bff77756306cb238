package com.talratro.landlordgo.base.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.talratro.landlordgo.base.specialoffer.SpecialOffer
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's settings from Firebase Remote Config, with the app's defaults.
 */
@Singleton
class RemoteConfig @Inject constructor() {

    private val config = FirebaseRemoteConfig.getInstance().apply {
        setDefaultsAsync(mapOf(SPECIAL_OFFERS to "[]", AD_LOAD_TIMEOUT to 10))
    }

    private val moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(KotlinJsonAdapterFactory())
        .build()

    fun getSpecialOffers(): List<SpecialOffer> =
        moshi.adapter<List<SpecialOffer>>(Types.newParameterizedType(List::class.java, SpecialOffer::class.java))
            .fromJson(config.getString(SPECIAL_OFFERS)) ?: emptyList()

    /** How long, in seconds, an ad may take to load before the reward is given without one. */
    fun adLoadTimeout(): Long = config.getLong(AD_LOAD_TIMEOUT)

    private companion object {
        const val SPECIAL_OFFERS = "special_offers"
        const val AD_LOAD_TIMEOUT = "ad_load_timeout"
    }
}
