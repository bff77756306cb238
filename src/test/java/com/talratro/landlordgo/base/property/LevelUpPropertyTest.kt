/*
 * Robolectric tests drive the property level-up screen and its completion screen against the
 * in-memory game server from gameServer(). Each level-up test opens the screen through open, which
 * first seeds the server with one venue entry and a level-up priced in the given cash and coins.
 * It then uses awaitMain to wait for the pay button and taps through the confirmation dialog. The
 * assertions read the server's balance and portfolio, the activity result and the toolbar. The
 * last test opens the completion screen on its own with a finished level.
 */
package com.talratro.landlordgo.base.property

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.levelupproperty.LevelUpCompletedActivity
import com.talratro.landlordgo.base.levelupproperty.LevelUpPropertyActivity
import com.talratro.landlordgo.base.model.LevelUp
import com.talratro.landlordgo.base.model.LevelUpFinished
import com.talratro.landlordgo.base.model.PropertyDetails
import com.talratro.landlordgo.base.model.PropertyEarnings
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.oldMill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LevelUpPropertyTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()
    private val venue = oldMill()

    /**
     * Both the portfolio entry and the details are written to the server before the activity is
     * built, so whatever the screen loads on setup finds them. Each call adds one more entry to
     * server.portfolio.
     */
    private fun open(cash: Long, coins: Int): LevelUpPropertyActivity {
        // The entry starts at venueLevel 1, and LevelUpFinished below names level 2, which the
        // first test reads back after paying.
        val entry = PortfolioEntry(venue, 3, 100, Purchase(Date()), null, venueLevel = 1)
        val details = PropertyDetails(PropertyEarnings(1.0, 0.5, 0.5), emptyList(), LevelUp(LevelUpFinished(2, 900, cash, coins), null))
        server.portfolio += entry
        // The details are keyed by "v1", the id that SellPropertyTest reads back for this same
        // venue in server.auctions.
        server.propertyDetails["v1"] = details
        return Robolectric.buildActivity(LevelUpPropertyActivity::class.java,
            LevelUpPropertyActivity.createIntent(app, details, entry, null, null, 1)).setup().get()
    }

    @Test
    fun aConfirmedLevelUpIsPaidAndTheToolbarGetsTheNewBalance() {
        // The server starts at 10,000 cash and 50 coins, so paying 2,000 and 5 must leave 8,000
        // and 45.
        val screen = open(cash = 2_000, coins = 5)
        val pay = screen.findViewById<Button>(R.id.pay_button)
        awaitMain { pay.isEnabled }
        pay.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Payment ends the screen, so waiting for isFinishing also waits for the server call to
        // complete.
        awaitMain { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(8_000L, server.balance.cash)
        assertEquals(45, server.balance.coins)
        assertEquals(2, server.portfolio.single().venueLevel)
        // The toolbar must show the server's own formatted cash text, not a value the screen
        // worked out locally.
        assertEquals(server.balance.cashText, screen.findViewById<TextView>(R.id.balance_cash).text)
    }

    @Test
    fun payIsOffWhenTheCashIsShortAndCancelLeavesItAsItWas() {
        // A price of 20,000 is above the 10,000 starting cash, so the button stays off. The
        // awaitMain { true } inside also runs before isEnabled is read.
        assertFalse(open(cash = 20_000, coins = 0).findViewById<Button>(R.id.pay_button).also { awaitMain { true } }.isEnabled)

        val screen = open(cash = 100, coins = 0)
        val pay = screen.findViewById<Button>(R.id.pay_button)
        awaitMain { pay.isEnabled }
        pay.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After the dialog is cancelled the button must come back visible and enabled, and the
        // cash must be untouched.
        awaitMain { pay.visibility == android.view.View.VISIBLE && pay.isEnabled }
        assertEquals(10_000L, server.balance.cash)
    }

    @Test
    fun aRefusedLevelUpShowsTheErrorAndAfterItsRetryOnePayTapAsksOnce() {
        val screen = open(cash = 2_000, coins = 5)
        val pay = screen.findViewById<Button>(R.id.pay_button)
        awaitMain { pay.isEnabled }
        // With the portfolio emptied after the screen loaded, the server has no entry to level up
        // and refuses the payment.
        server.portfolio.clear()
        pay.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.text == "Retry" }
        screen.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        awaitMain { pay.isEnabled }
        // The count is taken after the retry, so the next single tap must add exactly one dialog
        // and no duplicate.
        val asked = ShadowDialog.getShownDialogs().size
        pay.performClick()
        assertEquals(asked + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theCelebrationShowsTheNewLevelAndCloses() {
        val done = Robolectric.buildActivity(LevelUpCompletedActivity::class.java,
            LevelUpCompletedActivity.createIntent(app, 2, 50_000, venue, 3)).setup().get()
        // The completion screen gets level 2 from its intent, and the image path in the content
        // description is built from the venue and that level.
        assertEquals("2", done.findViewById<TextView>(R.id.completed_level).text)
        assertEquals("properties/c1/2.webp", done.findViewById<TextView>(R.id.completed_level).contentDescription)
        done.findViewById<Button>(R.id.close_button).performClick()
        assertTrue(done.isFinishing)
    }
}
