/*
 * Tests for the sell screen, which holds one tab fragment per way of selling. The in-memory server
 * holds a single entry of four shares. The tab helper waits for a given tab's fragment to have a
 * view and returns that view. Selling to the bank is checked against the shown price text and the
 * server's cash and portfolio. Auction selling is checked as locked below level 3 and as sending
 * every share once unlocked.
 */
package com.talratro.landlordgo.base.property

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.base.sellproperty.AuctionFragment
import com.talratro.landlordgo.base.sellproperty.SellPropertyActivity
import com.talratro.landlordgo.base.sellproperty.SellTabFragment
import com.talratro.landlordgo.base.sellproperty.SellToBankFragment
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SellPropertyTest {

    private val server = gameServer()
    private val venue = oldMill()
    /**
     * The entry is added to the server's portfolio when the test instance is built, so each test
     * starts owning these 4 shares.
     */
    private val entry = PortfolioEntry(venue, 4, 1_000, Purchase(Date()), null).also { server.portfolio += it }

    private inline fun <reified T : Fragment> SellPropertyActivity.tab(): android.view.View {
        // Tab fragments may get their views later than the activity, so this waits until a
        // fragment of type T has one before requireView is called.
        awaitMain { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T }.requireView()
    }

    private fun open() = Robolectric.buildActivity(SellPropertyActivity::class.java,
        SellPropertyActivity.createIntent(RuntimeEnvironment.getApplication(), entry, 1, server.trend, null)).setup().get()

    @Test
    fun sharesAreSoldToTheBankAtTheTrendLessItsTaxAsShown() {
        val screen = open()
        val tab = screen.tab<SellToBankFragment>()
        // 3,960 is a gross 4,400 less the 10% tax, for all 4 shares.
        assertEquals("4 shares for 3,960, after the bank's 10% tax", tab.findViewById<TextView>(R.id.sell_text).text)
        tab.findViewById<Button>(R.id.sell_button).performClick()
        awaitMain { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // All 4 held shares are sold, so the result reports the property as sold out.
        assertTrue((shadowOf(screen).resultIntent.getSerializableExtra(SellTabFragment.RESULT) as SellPropertyActivity.SellResult).isSoldOut)
        // 10,000 + 3,960 = 13,960, and the entry leaves the portfolio.
        assertEquals(13_960L, server.balance.cash)
        assertTrue(server.portfolio.isEmpty())
    }

    @Test
    fun anAuctionWaitsForTheMarketplacesLevel() {
        val locked = open().tab<AuctionFragment>()
        assertEquals("The marketplace opens at level 3", locked.findViewById<TextView>(R.id.sell_text).text)
        assertFalse(locked.findViewById<Button>(R.id.sell_button).isEnabled)

        // The locked screen reads the profile level when it opens, so a new screen is opened after
        // the level is raised to 3.
        server.profile = server.profile.copy(level = 3)
        val screen = open()
        screen.tab<AuctionFragment>().findViewById<Button>(R.id.sell_button).performClick()
        awaitMain { screen.isFinishing }
        assertEquals(listOf("v1" to 4), server.auctions.map { it.venueId to it.shares })
        // Starting an auction also saves the auction flag in persistence.
        assertTrue(screen.persistence.isAuctionEnabled())
    }
}
