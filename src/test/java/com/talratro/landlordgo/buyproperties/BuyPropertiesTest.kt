/*
 * Robolectric tests buy shares from the main screen's buy tab, starting from a location set by
 * standInKrakow before each test. openFirstCard waits for the nearby list, taps its first line and
 * waits for the property card fragment to show the share price. The tests then buy through the
 * card and check the server's balance, portfolio and profile, along with the main screen's toolbar
 * and tabs. The second test also opens the level-up celebration that the main screen starts. The
 * third checks that the buy button is turned off when cash is short, and that a purchase the
 * server refuses changes nothing.
 */
package com.talratro.landlordgo.buyproperties

import android.content.Intent
import android.view.View
import android.widget.TextView
import co.evravan.getrent.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.standInKrakow
import com.talratro.landlordgo.tapLine
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.levelup.LevelUpActivity
import com.talratro.landlordgo.oldMill
import com.talratro.landlordgo.portfolio.PortfolioFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BuyPropertiesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()

    @Before
    fun locate() = standInKrakow()

    /** The main screen with its buy tab listing the venues near the player, and the card of the first opened. */
    private fun openFirstCard(): Pair<MainActivity, View> {
        // The list loads after setup, so the test waits for its first line before tapping it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val body = activity.findViewById<TextView>(R.id.tab_body)
        awaitMain { body.text.startsWith("Corner Bakery: 1,100 a share") }
        body.tapLine(0)
        lateinit var card: View
        // The card fragment is found by its class-name tag, and its view is kept once it exists.
        awaitMain {
            (activity.supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name)?.view)?.let { card = it } != null
        }
        awaitMain { card.findViewById<TextView>(R.id.share_price).text == "Share price: 1,100" }
        return activity to card
    }

    @Test
    fun sharesBoughtOnTheCardJoinThePortfolioAndTheToolbarFollowsTheServer() {
        val (activity, card) = openFirstCard()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.buy_section).visibility)
        card.findViewById<View>(R.id.shares_plus).performClick()
        assertEquals("2", card.findViewById<TextView>(R.id.shares_count).text)
        card.findViewById<View>(R.id.buy_button).performClick()

        awaitMain { activity.supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name) == null }
        // Two shares at 1,100 cost 2,200, leaving 10,000 − 2,200 = 7,800. The toolbar must then
        // show the same amount.
        assertEquals(10_000L - 2 * 1_100, server.balance.cash)
        assertEquals(listOf("venue-1" to 2), server.portfolio.map { it.venueId to it.shares })
        awaitMain { activity.findViewById<TextView>(R.id.balance_cash).text == "7,800" }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.portfolio
        awaitMain {
            // The portfolio tab is built after the purchase, and it must list the 2 shares worth 2
            // × 1,100 = 2,200.
            activity.supportFragmentManager.findFragmentByTag(PortfolioFragment::class.java.name)?.view
                ?.findViewById<TextView>(R.id.tab_body)?.text?.toString() == "Corner Bakery: 2 × 2,200"
        }
    }

    @Test
    fun aPurchasePastTheNextLevelsThresholdRaisesTheLevelWithItsCoinsAndTheMainScreenCelebrates() {
        // An entry valued at 49,750 sits just below the threshold, so buying one more share at
        // 1,100 crosses it and raises the level to 2.
        server.portfolio += PortfolioEntry(oldMill(), 4, 49_750, Purchase(Date()), null)
        val (activity, card) = openFirstCard()
        card.findViewById<View>(R.id.buy_button).performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name) == null }
        assertEquals(2, server.profile.level)
        // The new level adds 20 coins to the 50 starting coins.
        assertEquals(50 + 20, server.balance.coins)
        lateinit var levelUp: Intent
        awaitMain {
            // Started activities are read one by one until the LevelUpActivity intent appears,
            // skipping any others started before it.
            generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == LevelUpActivity::class.java.name }
                ?.let { levelUp = it } != null
        }

        // Claimed, the celebration's toolbar counts the level's coins once, as the server does.
        val celebration = Robolectric.buildActivity(LevelUpActivity::class.java, levelUp).setup().get()
        val claim = celebration.findViewById<View>(R.id.claim_button)
        awaitMain { claim.isShown }
        claim.performClick()
        awaitMain { celebration.isFinishing }
        // 50 + 20 = 70, the same total the server holds, so claiming adds nothing on top.
        assertEquals("70", celebration.findViewById<TextView>(R.id.balance_coins).text)
    }

    @Test
    fun shortOfCashBuyIsOffAndARefusedPurchaseShowsTheErrorAndChangesNothing() {
        val (activity, card) = openFirstCard()
        val buy = card.findViewById<View>(R.id.buy_button)
        awaitMain { buy.isEnabled }
        // Ten shares at 1,100 cost 11,000, which is more than the 10,000 cash.
        repeat(9) { card.findViewById<View>(R.id.shares_plus).performClick() }
        assertEquals("10", card.findViewById<TextView>(R.id.shares_count).text)
        assertFalse(buy.isEnabled)

        // The shares are free on the card, but another buyer took them first.
        repeat(9) { card.findViewById<View>(R.id.shares_minus).performClick() }
        // p-ann now holds 10 shares of the first venue, so the server refuses the one-share
        // purchase.
        server.holdings["p-ann"] = mutableListOf(PortfolioEntry(server.venues.first(), 10, 1_000, Purchase(Date()), null))
        buy.performClick()
        awaitMain { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == app.getString(R.string.error_message) }
        assertEquals(10_000L, server.balance.cash)
        assertTrue(server.portfolio.isEmpty())
        // The card stays open after the refusal, and the cash and portfolio are left as they were.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name) != null)
    }
}
