/*
 * Opens PickAvatarActivity under Robolectric with "avatar_1" as the current avatar and taps
 * avatars in its grid. open waits until six avatars are loaded, then measures and lays out the
 * grid so that view holders exist to tap. One test checks that, with a result requested, confirm
 * returns the picked avatar in the result intent. The other checks that a locked avatar is refused
 * with a toast, and that a free one confirmed without a result request changes the server profile
 * and finishes without RESULT_OK.
 */
package com.talratro.landlordgo.avatar

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.avatar.AvatarViewModel
import com.talratro.landlordgo.gameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PickAvatarActivityTest {

    private fun open(resultRequested: Boolean): PickAvatarActivity {
        val activity = Robolectric.buildActivity(
            PickAvatarActivity::class.java,
            PickAvatarActivity.createIntent(RuntimeEnvironment.getApplication(), resultRequested, "avatar_1")
        ).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.avatar_recycler)
        awaitMain { (grid.adapter?.itemCount ?: 0) == 6 }
        // Without an explicit measure and layout, the grid has no bound view holders, and
        // tapAvatar's lookup would hit the !!.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        return activity
    }

    private fun PickAvatarActivity.tapAvatar(position: Int) =
        findViewById<RecyclerView>(R.id.avatar_recycler).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun confirmReturnsThePickedAvatarToTheCaller() {
        val activity = open(resultRequested = true)
        // Position 1 is the second avatar, which comes back as "avatar_2".
        activity.tapAvatar(1)
        activity.findViewById<View>(R.id.confirm_button).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("avatar_2", (shadowOf(activity).resultIntent.getSerializableExtra("returned_model") as AvatarViewModel).avatarId)
    }

    @Test
    fun aLockedAvatarIsRefusedAndAnAvailableOneChangesTheProfile() {
        val server = gameServer()
        val activity = open(resultRequested = false)
        // Position 4 is locked behind a level, so tapping it shows a toast instead of picking it.
        activity.tapAvatar(4)
        assertEquals("Reach level 10", ShadowToast.getTextOfLatestToast())

        activity.tapAvatar(2)
        activity.findViewById<View>(R.id.confirm_button).performClick()
        // The profile change goes through the server, so the test waits for the screen to finish
        // before reading the profile.
        awaitMain { activity.isFinishing }
        assertEquals("avatar_3", server.profile.avatarId)
        assertFalse(shadowOf(activity).resultCode == Activity.RESULT_OK)
    }
}
