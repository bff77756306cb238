/*
 * Tests the welcome-back flow after a long absence: collecting the rent kept while away, doubling
 * it with an ad, recovering the lost part with coins, and the hiring offer shown when recovery is
 * off. awayTenHours moves the server's last-seen time back and builds the screen model from the
 * server's own rent calculation, so the figures in the tests follow from the server. Collecting
 * queues the recovery popup, while an ad without recovery queues the hiring offer; both are read
 * back from the queue manager. The recovery screen takes a CashState and pays with coins. A
 * refusal by the server leaves it open with a retry snackbar.
 */
package com.talratro.landlordgo.welcomeback

import android.view.View
import android.widget.TextView
import co.evravan.getrent.R
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.dashboard.HireActivity
import com.talratro.landlordgo.gameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WelcomeBackTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = gameServer()

    /** Ten hours away with four hours of rent kept: 4,000 collected, 6,000 lost for 12 coins. */
    private fun awayTenHours() = server.run {
        // 10 × 3,600,000 ms is ten hours. lastSeen must be moved back before welcomeRent so the
        // rent is computed over that gap.
        lastSeen = System.currentTimeMillis() - 10 * 3_600_000L
        WelcomeBackModel(welcomeRent().blockingGet())
    }

    private fun open(model: WelcomeBackModel) =
        Robolectric.buildActivity(WelcomeBackActivity::class.java, WelcomeBackActivity.createIntent(app, model)).setup().get()

    @Test
    fun collectingQueuesTheRecoveryOfTheLostCash() {
        val model = awayTenHours()
        assertEquals(4_000, model.profit)
        val screen = Robolectric.buildActivity(WelcomeBackActivity::class.java, WelcomeBackActivity.createIntent(app, model)).setup()
        val activity = screen.get()
        val cash = activity.findViewById<TextView>(R.id.balance_cash)
        // The cash shown before collecting is 10,000, and adding the 4,000 profit gives the 14,000
        // checked after.
        awaitMain { cash.text == "10,000" }
        activity.findViewById<View>(R.id.collect_button).performClick()
        awaitMain { activity.isFinishing }
        assertEquals("14,000", cash.text)
        // The queue is read only after the screen is destroyed, so the recovery entry has to
        // survive its teardown.
        screen.destroy()

        val popup = activity.queueManager.next()!!
        assertEquals("CASH_RECOVERY", popup.tag)
        assertEquals(CashRecoveryActivity::class.java.name, popup.intent.component?.className)
        // CashState is compared by value, and its 6,000 lost cash and 12 coins match the figures
        // given for awayTenHours.
        assertEquals(CashState(6_000, 12, 50), popup.intent.getSerializableExtra("recovery_model"))
    }

    @Test
    fun anAdDoublesTheRentAndWithoutRecoveryTheHireOfferIsQueued() {
        // copy turns recovery off, which switches the queued follow-up from recovery to the hiring
        // offer.
        val activity = open(awayTenHours().copy(recoveryAvailable = false))
        val cashBefore = server.balance.cash
        val ad = activity.findViewById<View>(R.id.ad_button)
        awaitMain { ad.visibility == View.VISIBLE }
        ad.performClick()
        awaitMain { activity.isFinishing }

        assertEquals("Your reward will be added shortly.", ShadowToast.getTextOfLatestToast())
        // The server's cash rises by exactly the 4,000 profit once the ad pays.
        assertEquals(cashBefore + 4_000, server.balance.cash)
        assertEquals(CashRecoveryHireActivity::class.java.name, activity.queueManager.next()?.intent?.component?.className)
    }

    @Test
    fun coinsRecoverTheLostCash() {
        // Called only for its effect on the server; the returned model is not needed.
        awayTenHours()
        val activity = Robolectric.buildActivity(
            CashRecoveryActivity::class.java, CashRecoveryActivity.createIntent(app, CashState(6_000, 12, 50))
        ).setup().get()
        activity.findViewById<View>(R.id.recover_button).performClick()
        awaitMain { activity.isFinishing }
        // 50 coins less the 12 the recovery costs leaves 38.
        assertEquals(38, server.balance.coins)
        // Once recovery is done, the activity's balance repository must hold the same balance as
        // the server.
        assertEquals(server.balance, activity.balanceRepo.currentBalance())

        val short = Robolectric.buildActivity(
            CashRecoveryActivity::class.java, CashRecoveryActivity.createIntent(app, CashState(6_000, 100, 50))
        ).setup().get()
        // With 100 as the second value against 50 as the third, the recover button starts
        // disabled.
        assertFalse(short.findViewById<View>(R.id.recover_button).isEnabled)
    }

    @Test
    fun aRecoveryTheServerRefusesShowsTheErrorWithRetry() {
        awayTenHours()
        // The screen still sees 50 coins in its CashState and lets the tap through. The server
        // holds only 5 coins against a cost of 12 and refuses it.
        server.balance = server.balance.copy(coins = 5)
        val activity = Robolectric.buildActivity(
            CashRecoveryActivity::class.java, CashRecoveryActivity.createIntent(app, CashState(6_000, 12, 50))
        ).setup().get()
        activity.findViewById<View>(R.id.recover_button).performClick()
        awaitMain { activity.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }

        assertEquals("Retry", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).text)
        assertFalse(activity.isFinishing)
        // The lost cash is still offered for recovery after the refusal.
        assertEquals(6_000L, server.fetchCashRecovery().blockingGet().cashToRecover)
    }

    @Test
    fun anAdTokenPaysOnlyOnce() {
        val activity = open(awayTenHours())
        val token = activity.adsManager.getAdId().blockingGet()
        activity.adsManager.showAd(token).blockingAwait()
        // Completable.blockingGet returns the error instead of throwing, so the second play of the
        // same token is checked as a returned IllegalStateException.
        assertTrue(activity.adsManager.showAd(token).blockingGet() is IllegalStateException)
    }

    @Test
    fun theHireOfferShowsTheLostCashAndOpensHiring() {
        val activity = Robolectric.buildActivity(
            CashRecoveryHireActivity::class.java, CashRecoveryHireActivity.createIntent(app, 6_000)
        ).setup().get()
        // The lost amount is shown with a thousands separator.
        assertEquals("6,000", activity.findViewById<TextView>(R.id.lost_cash_text).text)
        activity.findViewById<View>(R.id.hire_assistant_button).performClick()
        assertEquals(HireActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
