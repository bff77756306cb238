/*
 * Follows each screen that the launcher activity starts, rebuilding every started intent into a
 * new activity until the newest one starts nothing. It then prints the visible texts of that last
 * screen. texts walks the view tree depth first and keeps only the text of visible text views.
 */
package com.talratro.landlordgo.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talratro.landlordgo.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app from its launcher under Robolectric, doing the host's part (starting each
 * screen that a screen starts), and prints what the screen then shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /**
     * Hidden views are cut off first, so nothing under an invisible or gone parent is printed.
     * Buttons and edit fields are text views and are included. Blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        while (true) {
            // nextStartedActivity removes the intent it returns, so each start is followed once; a
            // null ends the walk.
            val next: Intent = shadowOf(activity).nextStartedActivity ?: break
            println("started ${next.component?.shortClassName}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Lets queued main-thread work fill in the final screen before its texts are read.
        ShadowLooper.idleMainLooper()
        println("${activity.javaClass.simpleName} shows:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }
}
