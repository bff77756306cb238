/*
 * Tests buying a rent boost with coins against the game server from gameServer. The buy button's
 * text shows the current price, and the tests wait on it before clicking. One test raises the days
 * by one and pays. The other starts with too few coins and expects the bank screen with the coins
 * untouched, then asks for the registration popup.
 */
package com.talratro.landlordgo.rentboost

import android.app.Activity
import android.widget.Button
import co.evravan.getrent.R
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.bank.BankActivity2
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.registration.RegisterPopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RentBoostActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with a new server.
     */
    private val server = gameServer()

    private fun open() = Robolectric.buildActivity(
        RentBoostActivity::class.java, RentBoostActivity.createIntent(RuntimeEnvironment.getApplication())
    ).setup().get()

    @Test
    fun threeDaysAreBoughtWithCoinsAtTheLevelsPrice() {
        val boost = open()
        val buy = boost.findViewById<Button>(R.id.buy_button)
        awaitMain { buy.text == "Boost for 9 coins" }
        boost.findViewById<Button>(R.id.days_plus_button).performClick()
        // One press of the plus button moves the price from 9 to 13 coins.
        awaitMain { buy.text == "Boost for 13 coins" }
        buy.performClick()
        awaitMain { boost.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(boost).resultCode)
        // Assumes the server starts with 50 coins, so paying 13 leaves 37.
        assertEquals(50 - 13, server.balance.coins)
        // The end only has to lie more than two days (2 × 86,400,000 ms) past now.
        assertTrue(server.rentBoostEnd!!.after(Date(System.currentTimeMillis() + 2 * 86_400_000L)))
    }

    @Test
    fun shortOfCoinsItOpensTheBankAndItCanAskToRegister() {
        // Three coins are below the 9-coin price, so the purchase must not go through.
        server.balance = Balance(cash = 0, coins = 3)
        val boost = open()
        val buy = boost.findViewById<Button>(R.id.buy_button)
        awaitMain { buy.text == "Boost for 9 coins" }
        buy.performClick()
        // peek leaves the intent in place, so the next line can still take it with
        // nextStartedActivity.
        awaitMain { shadowOf(boost).peekNextStartedActivity() != null }
        assertEquals(BankActivity2::class.java.name, shadowOf(boost).nextStartedActivity.component?.className)
        assertEquals(3, server.balance.coins)

        boost.openRegistration(MainActivity.RegistrationReminder.SECURE_PROGRESS)
        assertEquals(RegisterPopupActivity::class.java.name, shadowOf(boost).nextStartedActivity.component?.className)
    }
}
