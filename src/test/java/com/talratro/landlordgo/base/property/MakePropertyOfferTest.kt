/*
 * Tests for the share-offer screen against the in-memory server, where one player, p-ann, holds
 * four shares of the test venue. The first test starts from the per-share value, steps the share
 * count up and types an amount. It then checks the server's charge and the recorded offer. The
 * second test lowers the player's cash below the offer and expects the bank screen instead of a
 * request.
 */
package com.talratro.landlordgo.base.property

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.bank.BankActivity2
import com.talratro.landlordgo.base.model.Shareholder
import com.talratro.landlordgo.base.offer.MakePropertyOfferActivity
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.oldMill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MakePropertyOfferTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()
    private val venue = oldMill()
    private val annsShares = PortfolioEntry(venue, 4, 1_000, Purchase(Date()), null)

    /**
     * JUnit builds a new instance for each test, so every test starts with p-ann holding this
     * entry on a fresh server.
     */
    init {
        server.holdings["p-ann"] = mutableListOf(annsShares)
    }

    @Test
    fun aTypedOfferForTwoSharesIsSentAndPaid() {
        val ann = server.players.getValue("p-ann")
        val screen = Robolectric.buildActivity(MakePropertyOfferActivity::class.java,
            MakePropertyOfferActivity.createIntent(app, Shareholder(ann, 4, 1_000), venue, 2)).setup().get()
        val value = screen.findViewById<TextView>(R.id.offer_value)
        // One share is shown at 1,100, and the plus button doubles it to 2 × 1,100 = 2,200.
        awaitMain { value.text == "1,100" }
        screen.findViewById<Button>(R.id.shares_plus_button).performClick()
        assertEquals("2,200", value.text)
        // A typed amount replaces the computed value, as "3,000".
        screen.findViewById<EditText>(R.id.user_input).setText("3000")
        assertEquals("3,000", value.text)
        screen.findViewById<Button>(R.id.make_offer_button).performClick()
        awaitMain { screen.isFinishing }
        assertEquals("Offer sent", ShadowToast.getTextOfLatestToast())
        // 10,000 − 3,000 = 7,000 cash, and the 50 starting coins drop by 2 to 48 for sending the
        // offer.
        assertEquals(Balance(cash = 7_000, coins = 48), server.balance)
        assertEquals(listOf(2 to 3_000L), server.offers.map { it.shares to it.offer.amount })
    }

    @Test
    fun anOfferBeyondTheCashOpensTheBank() {
        // The server balance changes after gameServer() has set it up, so the screen's repository
        // must be refreshed below before it sees only 100 cash.
        server.balance = Balance(cash = 100, coins = 50)
        val screen = Robolectric.buildActivity(MakePropertyOfferActivity::class.java,
            MakePropertyOfferActivity.createIntentForPortfolio(app, "p-ann", annsShares)).setup().get()
        awaitMain { screen.findViewById<TextView>(R.id.offer_value).text == "1,100" }
        screen.balanceRepo.refreshBalance().blockingGet()
        // Idling the main looper delivers the refreshed balance to the screen before the tap.
        ShadowLooper.idleMainLooper()
        screen.findViewById<Button>(R.id.make_offer_button).performClick()
        // An offer of 1,100 against 100 cash opens BankActivity2 instead of sending. No error
        // snackbar is shown, and the server cash stays at 100.
        assertEquals(BankActivity2::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertNull(screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
        assertEquals(100L, server.balance.cash)
    }
}
