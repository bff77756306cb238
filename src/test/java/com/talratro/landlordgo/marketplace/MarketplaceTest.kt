/*
 * Tests bidding in the marketplace tab of MainActivity against the fake server. Auctions are added
 * to the server first; openMarketplace then registers the player, opens the tab and waits until
 * its tab_body lists them, one line per auction. tapLine(n) bids on the auction shown on line n,
 * and each test compares the tab text and the server's bidders.
 */
package com.talratro.landlordgo.marketplace

import android.widget.TextView
import co.evravan.getrent.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.marketplace.Auction2
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.tapLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MarketplaceTest {

    private val server = gameServer()

    /**
     * The auction id is "a-" plus the owner, it ends one day from now (86_400_000 ms), and least
     * is the listed starting amount.
     */
    private fun auction(owner: String, least: Long = 1_000) =
        Auction2("a-$owner", "v1", owner, 2, 1_000, Date(System.currentTimeMillis() + 86_400_000L), least, least * 4, emptyList())

    /** The marketplace tab of a registered player, once it lists the auctions. */
    private fun openMarketplace(): Pair<MainActivity, TextView> {
        server.profile = server.profile.copy(isGuest = false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { activity.playerProfileRepo.current() != null }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.marketplace
        // Filled inside the polling condition so the found view can be returned.
        lateinit var body: TextView
        awaitMain {
            activity.supportFragmentManager.findFragmentByTag(MarketplaceFragment::class.java.name)?.view
                ?.findViewById<TextView>(R.id.tab_body)?.also { body = it }?.text?.contains("bids") == true
        }
        return activity to body
    }

    @Test
    fun aTapBidsTheAuctionsNextAmountAndTheTabShowsTheBid() {
        server.auctions += auction("p-ann")
        val (_, body) = openMarketplace()
        assertEquals("2 shares from 1000, 0 bids", body.text.toString())
        body.tapLine(0)
        // The bid raises the listed amount from 1000 to 1100 and the count to 1, and the server
        // records "me" as the bidder.
        awaitMain { body.text.toString() == "2 shares from 1100, 1 bids" }
        assertEquals(listOf("me"), server.auctions.single().bidders)
    }

    @Test
    fun aBidOnTheOwnAuctionOrBeyondTheCashChangesNothingAndShowsTheError() {
        // The player's own auction, and one starting at 20_000, which the player's cash does not
        // cover.
        server.auctions += auction("me")
        server.auctions += auction("p-ann", least = 20_000)
        val (activity, body) = openMarketplace()
        body.tapLine(0)
        body.tapLine(1)
        awaitMain {
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text ==
                RuntimeEnvironment.getApplication().getString(R.string.error_message)
        }
        // Both bids fail: the error snackbar shows, no bidder is recorded and the lines are
        // unchanged.
        assertTrue(server.auctions.all { it.bidders.isEmpty() })
        assertEquals("2 shares from 1000, 0 bids\n2 shares from 20000, 0 bids", body.text.toString())
    }
}
