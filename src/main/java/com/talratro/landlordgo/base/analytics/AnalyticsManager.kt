package com.talratro.landlordgo.base.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's analytics events, sent to Firebase Analytics.
 */
@Singleton
class AnalyticsManager @Inject constructor(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    fun logEvent(name: String, params: Bundle? = null) = analytics.logEvent(name, params)
}
