/*
 * Drives the three rating screens by tapping their buttons and letting delayed main-thread work
 * run. It then checks what each screen started, whether persistence marks the app as rated, and
 * whether the screen closed. The rating screen splits on the chosen star count: a low count queues
 * the feedback screen through the activity's queue manager, and a high one goes straight to the
 * store. The feedback screen sends an email wrapped in a chooser, and that also counts as rated.
 */
package com.talratro.landlordgo.rateus

import android.content.Intent
import android.os.Looper
import android.view.View
import co.evravan.getrent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RateUsTest {

    /**
     * Advances the main looper's clock by 250 ms and runs whatever falls due, so clicks whose
     * effects are posted or delayed have finished.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))

    /**
     * Looks the button up from the decor view, so every screen is tapped the same way.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun rateOpensTheStoreAndMarksTheAppRated() {
        val activity = Robolectric.buildActivity(RateUsActivity::class.java).setup().get()
        assertFalse(activity.persistence.isAppRated())

        activity.window.decorView.tap(R.id.rate_button)
        later()

        assertEquals("market://details?id=co.evravan.getrent", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.persistence.isAppRated())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lowStarsQueueTheFeedbackScreenAndHighStarsOpenTheStore() {
        val low = Robolectric.buildActivity(RateUsYesActivity::class.java).setup().get()
        low.window.decorView.tap(R.id.star2_btn)
        later()
        // The low rating starts nothing directly, so the feedback screen is read back from the
        // queue instead.
        val popup = low.queueManager.next()!!
        assertEquals("RATE_US", popup.tag)
        assertEquals(RateUsNoActivity::class.java.name, popup.intent.component?.className)
        assertFalse(low.persistence.isAppRated())

        val high = Robolectric.buildActivity(RateUsYesActivity::class.java).setup().get()
        high.window.decorView.tap(R.id.star5_btn)
        later()
        assertTrue(high.persistence.isAppRated())
        assertEquals(Intent.ACTION_VIEW, shadowOf(high).nextStartedActivity.action)
    }

    @Test
    fun feedbackOpensAnEmailToSupport() {
        val activity = Robolectric.buildActivity(RateUsNoActivity::class.java).setup().get()
        // The player id is set before the tap because the subject is built from it: "p-42" gives a
        // subject ending in p-42.
        activity.persistence.playerId = "p-42"
        activity.window.decorView.tap(R.id.feedback_button)
        later()

        val chooser = shadowOf(activity).nextStartedActivity
        // The started intent is a chooser, and the email itself sits in its EXTRA_INTENT extra.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals("LandlordGO feedback p-42", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(activity.persistence.isAppRated())

        activity.window.decorView.tap(R.id.close_button)
        assertTrue(activity.isFinishing)
    }
}
