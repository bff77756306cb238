package com.talratro.landlordgo.base.ui

import android.app.Activity
import android.view.View

/**
 * Lets a popup screen use the whole display, with the system bars hidden until swiped in.
 */
object FullScreen {
    @Suppress("DEPRECATION")
    fun apply(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }
}
