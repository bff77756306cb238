/*
 * Checks ForceUpdateActivity opened through its own createIntent. The update button either toasts
 * that Google Play is missing or, once the package manager resolves the market details intent,
 * starts that intent; Back brings up the exit dialog and leaves the screen open.
 */
package com.talratro.landlordgo.forceupdate

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.talratro.landlordgo.ExitDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForceUpdateActivityTest {

    private fun open() = Robolectric.buildActivity(
        ForceUpdateActivity::class.java, ForceUpdateActivity.createIntent(RuntimeEnvironment.getApplication())
    ).setup().get()

    @Test
    fun updateOpensTheStoreOrSaysThereIsNone() {
        val activity = open()
        // No activity resolves the market intent yet, so the click only toasts.
        activity.findViewById<android.view.View>(co.evravan.getrent.R.id.update_button).performClick()
        assertEquals("Google Play is not installed on this device.", ShadowToast.getTextOfLatestToast())

        // Registers a store activity for the exact market URI, so the second click finds a
        // handler.
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.evravan.getrent"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, store)
        activity.findViewById<android.view.View>(co.evravan.getrent.R.id.update_button).performClick()
        // Compared by data URI, since that is what identifies the store page.
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun backShowsTheExitDialogAndKeepsTheScreen() {
        val activity = open()
        activity.onBackPressed()
        // Drains the looper so the dialog fragment transaction commits before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ExitDialogFragment") is ExitDialogFragment)
        assertTrue(!activity.isFinishing)
    }
}
