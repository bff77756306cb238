package com.talratro.landlordgo.base.animation

import android.app.Activity
import android.content.Intent

/**
 * Opens a popup screen over the current one, fading in.
 */
object PopupLauncher {
    fun launch(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, 0)
    }
}
