/*
 * Tests the first-run profile setup: a tutorial dialog on start, a default avatar, a live check of
 * the typed name against the server, and saving the name. The confirm button follows the name
 * check: a taken name shows a warning and disables it, and a free one enables it. Saving writes
 * the name to the server, marks the profile as set up in persistence and moves on to the main
 * screen. The second test makes a name taken between the check and the save, and expects the save
 * to be refused.
 */
package com.talratro.landlordgo.updateprofile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.evravan.getrent.R
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.avatar.PickAvatarActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.tutorial.TutorialDialog
import com.talratro.landlordgo.gameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.talratro.landlordgo.base.model.Player
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupProfileActivityTest {

    @Test
    fun aFreeNameIsSavedAndTheSetupEndsOnTheMainScreenEvenAfterAPause() {
        val server = gameServer()
        val controller = Robolectric.buildActivity(SetupProfileActivity::class.java).setup()
        val activity = controller.get()
        // The dialog is looked up by the simple name of its class, which is the tag it must be
        // added under.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(TutorialDialog::class.simpleName) is TutorialDialog)
        // The avatar text is filled in asynchronously, so the test waits for the default before
        // typing.
        awaitMain { activity.findViewById<TextView>(R.id.avatar_text).text == "avatar_1" }

        val confirm = activity.findViewById<View>(R.id.confirm_button)
        // This name is expected to belong to a player the server already has, so the taken warning
        // must appear.
        activity.findViewById<EditText>(R.id.name_text).setText("Ann")
        awaitMain { activity.findViewById<View>(R.id.name_taken_text).visibility == View.VISIBLE }
        assertFalse(confirm.isEnabled)

        activity.findViewById<View>(R.id.avatar_button).performClick()
        // Taking this intent off the list leaves MainActivity as the next started activity at the
        // end.
        assertEquals(PickAvatarActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The pause and resume stand for returning from the avatar picker, and the name check must
        // still work afterwards.
        controller.pause().resume()

        activity.findViewById<EditText>(R.id.name_text).setText("Bob")
        awaitMain { confirm.isEnabled }
        confirm.performClick()
        awaitMain { activity.isFinishing }

        assertEquals("Bob", server.profile.name)
        assertTrue(activity.persistence.isProfileSetUp())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aNameTakenByTheTimeOfSavingIsRefusedAndConfirmStaysOff() {
        val server = gameServer()
        val activity = Robolectric.buildActivity(SetupProfileActivity::class.java).setup().get()
        awaitMain { activity.findViewById<TextView>(R.id.avatar_text).text == "avatar_1" }
        val confirm = activity.findViewById<View>(R.id.confirm_button)
        activity.findViewById<EditText>(R.id.name_text).setText("Zed")
        awaitMain { confirm.isEnabled }
        // The player is added after confirm was enabled, so only a check made at save time can
        // catch the clash.
        server.players["p-zed"] = Player(id = "p-zed", name = "Zed", photoUrl = null, avatarUrl = null)
        confirm.performClick()
        awaitMain { activity.findViewById<View>(R.id.name_taken_text).visibility == View.VISIBLE }
        awaitMain { true }
        // After the refusal the button stays disabled and the screen stays open.
        assertFalse(confirm.isEnabled)
        assertFalse(activity.isFinishing)
    }
}
