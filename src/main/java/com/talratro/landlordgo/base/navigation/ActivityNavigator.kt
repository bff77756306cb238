package com.talratro.landlordgo.base.navigation

import android.app.Activity
import android.content.Intent

/**
 * How screens open and close.
 */
object ActivityNavigator {

    /** Opens a screen from [activity], with the popups' entry. */
    fun navigate(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, 0)
    }

    fun closeActivity(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(0, android.R.anim.fade_out)
    }

    /** The exit of a popup that has already finished. */
    fun applyPopupExitTransition(activity: Activity) = activity.overridePendingTransition(0, android.R.anim.fade_out)
}
