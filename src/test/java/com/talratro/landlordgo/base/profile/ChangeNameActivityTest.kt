/*
 * Tests two name-change screens against the fake game server. The screen in the changename package
 * sends the typed name, saves it and returns it. The screen in updateprofile checks whether a name
 * is free before it enables saving. The helpers open the first screen and wait for its form, and
 * type fills the name field and hands back the change button. Tests wait for that button to become
 * enabled before clicking, because the checks run after typing.
 */
package com.talratro.landlordgo.base.profile

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.changename.ChangeNameActivity
import com.talratro.landlordgo.gameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangeNameActivityTest {

    private val server = gameServer()

    private fun open(): ChangeNameActivity {
        val screen = Robolectric.buildActivity(ChangeNameActivity::class.java,
            ChangeNameActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        awaitMain { screen.findViewById<View>(R.id.change_name_group).visibility == View.VISIBLE }
        return screen
    }

    private fun ChangeNameActivity.type(name: String): Button {
        findViewById<EditText>(R.id.user_name_text).setText(name)
        return findViewById(R.id.change_name_button)
    }

    @Test
    fun aNewNameIsSentKeptAndReturnedAndTheNextOneCostsCoins() {
        val first = open()
        val button = first.type("Bob")
        awaitMain { button.isEnabled }
        button.performClick()
        awaitMain { first.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        // The result carries the name as the first element of a Pair under name_and_country.
        assertEquals("Bob", (shadowOf(first).resultIntent.getSerializableExtra("name_and_country") as Pair<*, *>).first)
        assertEquals("Bob", server.profile.name)
        assertEquals("Bob", first.persistence.playerName)
        // The first change is free, so coins stay at the starting 50.
        assertEquals(50, server.balance.coins)

        val second = open()
        // Once a name has been set, the button shows a price of 10, and the second change takes
        // coins from 50 to 40.
        assertEquals("10", second.findViewById<Button>(R.id.change_name_button).text)
        second.type("Robert").let { awaitMain { it.isEnabled }; it.performClick() }
        awaitMain { second.isFinishing }
        assertEquals(40, server.balance.coins)
    }

    @Test
    fun aNameWithABadWordIsRefusedBeforeItIsSent() {
        val screen = open()
        val button = screen.type("Stupid Landlord")
        // A name containing a bad word shows the warning and keeps the button disabled, so the
        // name cannot be sent.
        awaitMain { screen.findViewById<View>(R.id.bad_words_text).visibility == View.VISIBLE }
        assertFalse(button.isEnabled)
    }
}

@RunWith(RobolectricTestRunner::class)
class NameOnlyChangeNameActivityTest {

    @Test
    fun aTakenNameIsRefusedAndAFreeOneIsSaved() {
        val server = gameServer()
        val screen = Robolectric.buildActivity(com.talratro.landlordgo.updateprofile.ChangeNameActivity::class.java,
            com.talratro.landlordgo.updateprofile.ChangeNameActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // This screen takes its ids from co.evravan.getrent.R rather than from the base R.
        val name = screen.findViewById<EditText>(co.evravan.getrent.R.id.user_name_text)
        val button = screen.findViewById<Button>(co.evravan.getrent.R.id.change_name_button)
        awaitMain { screen.findViewById<View>(co.evravan.getrent.R.id.change_name_group).visibility == View.VISIBLE }
        // The check runs once the player has stopped typing for 450 ms of real time.
        name.setText("Ann")
        // The wait is in real time, so the test uses Thread.sleep rather than idling the looper;
        // 500 ms clears the 450 ms pause.
        Thread.sleep(500)
        // Ann is refused and leaves the button disabled. Zed is free and enables it.
        awaitMain { !button.isEnabled }
        name.setText("Zed")
        Thread.sleep(500)
        awaitMain { button.isEnabled }
        button.performClick()
        awaitMain { screen.isFinishing }
        assertEquals("Zed", server.profile.name)
    }
}
