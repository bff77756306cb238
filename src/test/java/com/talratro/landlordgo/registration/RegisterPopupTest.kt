/*
 * Tests the registration popup and the sign-in screen it leads to. open builds the popup from an
 * intent carrying a view model with header and body text. One test checks that logging in starts
 * the sign-in screen and that closing the popup leaves other queued popups in place. Another feeds
 * a synthetic downward swipe to the drag handle and expects the popup to slide down and finish.
 * The last lets one sign-in fail, then adds a Google account and expects a player id with the
 * "google-" prefix.
 */
package com.talratro.landlordgo.registration

import android.accounts.Account
import android.accounts.AccountManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import co.evravan.getrent.R
import com.talratro.landlordgo.auth.AuthActivity
import com.talratro.landlordgo.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterPopupTest {

    private fun open() = Robolectric.buildActivity(
        RegisterPopupActivity::class.java,
        RegisterPopupActivity.createIntent(RuntimeEnvironment.getApplication(), RegisterPopupViewModel("Keep your empire", "Log in to save it"))
    ).setup()

    @Test
    fun loginOpensSignInAndTheClosedPopupLeavesTheWaitingOnes() {
        val controller = open()
        val activity = controller.get()
        assertEquals("Keep your empire", activity.findViewById<TextView>(R.id.header_text).text)
        // Any intent works here, since the entry only needs a tag that can be recognised after the
        // popup is destroyed.
        activity.queueManager.add(AuthActivity.createIntent(activity), "LEVEL_UP")

        activity.findViewById<View>(R.id.login_button).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // The popup is destroyed before the queue is read, which checks that its own teardown does
        // not clear entries it did not add.
        controller.destroy()
        assertEquals("LEVEL_UP", activity.queueManager.next()?.tag)
    }

    @Test
    fun aDownwardFlingDismissesThePopup() {
        val activity = open().get()
        val content = activity.findViewById<View>(R.id.login_button).parent as View
        val dismiss = activity.findViewById<View>(R.id.hauler_view)
        // One shared down time is needed because MotionEvent.obtain takes the gesture's down time
        // and each event's time separately.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float, at: Long) =
            dismiss.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, 10f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f, 0)
        // Five moves 80 px apart, 10 ms each, take y from 180 to 500, which is 400 px downward in
        // 50 ms; the up event follows at 60 ms.
        for (step in 1..5) touch(MotionEvent.ACTION_MOVE, 100f + step * 80, step * 10L)
        touch(MotionEvent.ACTION_UP, 500f, 60)
        awaitMain { activity.isFinishing }
        // Either a layout offset or a translation counts, because the test only needs the content
        // to have moved below its start.
        assertTrue(content.top > 0 || content.translationY > 0)
    }

    @Test
    fun signInLinksTheGoogleAccountToThePlayer() {
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        // With the credential service removed and no account added, the first attempt cannot
        // succeed and should show the failure toast.
        Shadow.extract<ShadowContextImpl>(activity.baseContext).removeSystemService("credential")
        val button = activity.findViewById<View>(R.id.google_sign_in_button)

        button.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Signing in failed. Please try again.", ShadowToast.getTextOfLatestToast())

        // Adding an account of type com.google is what lets the second click sign in.
        shadowOf(AccountManager.get(activity)).addAccount(Account("ann@example.com", "com.google"))
        button.performClick()
        awaitMain { activity.isFinishing }
        assertTrue(activity.persistence.playerId.startsWith("google-"))
    }
}
