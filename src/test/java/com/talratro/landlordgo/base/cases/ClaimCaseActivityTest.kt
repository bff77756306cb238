/*
 * Runs the case-claiming screen against the fake game server from gameServer(), whose balance
 * stays at 10,000 cash and 50 coins when nothing is granted. A test adds a case to server.cases
 * and opens the screen for it with the player's location. openAndClaim then presses the open
 * button and waits for the claim button. The tests compare the listed rewards, the shown and
 * server balances, and whether the screen finishes and with what result. The tutorial intent takes
 * the same path with no case on the server.
 */
package com.talratro.landlordgo.base.cases

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.gameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ClaimCaseActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()

    /**
     * Each button is awaited before it is used, not assumed to exist once setup returns.
     */
    private fun Activity.openAndClaim() {
        awaitMain { findViewById<Button>(R.id.open_chest_button) != null }
        findViewById<Button>(R.id.open_chest_button).performClick()
        awaitMain { findViewById<Button>(R.id.claim_button) != null }
    }

    @Test
    fun aNearCaseOpensToItsRewardsWhichTheServerGrantsAndClaimClosesTheScreen() {
        // The player stands 0.0001° of latitude north of the case, about 11 m, which is near
        // enough to open it.
        server.cases += CaseDetail("case-1", 50.0, 19.9, 10, "100m", Date(), CaseRarity.RARE)
        val screen = Robolectric.buildActivity(ClaimCaseActivity::class.java,
            ClaimCaseActivity.createIntent(app, "case-1", Location(50.0001, 19.9), CaseRarity.RARE)).setup().get()
        awaitMain { screen.findViewById<TextView>(R.id.chest_rarity)?.text == "Rare" }
        // By the time the rarity shows, and before anything is pressed, the server has already
        // granted the rewards: 10,000 + 2,000 cash and 50 + 10 coins.
        assertEquals(Balance(cash = 12_000, coins = 60), server.balance)
        screen.openAndClaim()
        assertEquals("+10 coins\n+2000 cash", screen.findViewById<TextView>(R.id.reward_list).text)
        screen.findViewById<Button>(R.id.claim_button).performClick()
        // Claim shows the updated cash, then closes the screen with RESULT_OK.
        awaitMain { screen.findViewById<TextView>(R.id.balance_cash).text == "12,000" }
        awaitMain { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aCaseOutOfReachIsRefusedWithARetry() {
        // The player stands 0.1° of latitude north, and the refusal reports that gap as 11123 m.
        // The server balance is not touched.
        server.cases += CaseDetail("case-2", 50.0, 19.9, 10, "100m", Date(), CaseRarity.COMMON)
        val screen = Robolectric.buildActivity(ClaimCaseActivity::class.java,
            ClaimCaseActivity.createIntent(app, "case-2", Location(50.1, 19.9), CaseRarity.COMMON)).setup().get()
        awaitMain { screen.findViewById<View>(R.id.retry_button).visibility == View.VISIBLE }
        assertEquals("The case is 11123 m away", screen.findViewById<TextView>(R.id.chest_failure).text)
        assertEquals(Balance(cash = 10_000, coins = 50), server.balance)
    }

    @Test
    fun theTutorialCaseIgnoresBackAndGivesFiftyThousandWithoutTheServer() {
        val screen = Robolectric.buildActivity(ClaimCaseActivity::class.java, ClaimCaseActivity.createTutorialIntent(app)).setup().get()
        awaitMain { true }
        // The tutorial screen starts its shown cash at 0. Its 50,000 reward never reaches the
        // server, whose balance stays at 10,000 cash and 50 coins.
        assertEquals("0", screen.findViewById<TextView>(R.id.balance_cash).text)
        // Back is ignored on the tutorial case, so the player has to claim it.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        screen.openAndClaim()
        assertEquals("+50000 cash", screen.findViewById<TextView>(R.id.reward_list).text)
        screen.findViewById<Button>(R.id.claim_button).performClick()
        awaitMain { screen.isFinishing }
        assertEquals(Balance(cash = 10_000, coins = 50), server.balance)
    }
}
