package com.talratro.landlordgo.base.navigation

import android.app.Activity

/**
 * How screens close.
 */
object ActivityNavigator {

    val navigator: ActivityNavigator
        get() = this

    fun closeActivity(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(0, android.R.anim.fade_out)
    }

    /** The exit of a popup that has already finished. */
    fun applyPopupExitTransition(activity: Activity) = activity.overridePendingTransition(0, android.R.anim.fade_out)
}
