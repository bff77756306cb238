/*
 * Drives the special-offer popup under Robolectric against one offer published in remote config,
 * first with billing not paying and then with it paying. Both tests go through openAndBuy, which
 * builds the main screen, opens the popup for the bank over it, stops the main screen, waits for
 * the price button and clicks it. The tests then read the popup's balance repository, offer store
 * and offer repository, and the main screen kept in main, to see what the purchase granted and
 * whether the popup closed.
 */
package com.talratro.landlordgo.base.bank

import android.view.View
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.specialoffer.SpecialOffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import android.widget.TextView
import com.talratro.landlordgo.MainActivity
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpecialOfferActivityTest {

    @Before
    fun publishOffer() {
        // One offer, offer-1, worth 40 coins and 1000 cash for the openbank window, published
        // before every test so the popup has something to show.
        FirebaseRemoteConfig.getInstance().publish("special_offers",
            """[{"UUID":"offer-1","bundleId":"promo.starter","rewardCash":1000,"rewardCoins":40,"windowDisplay":"openbank"}]""")
    }

    @After
    fun stopPaying() = BillingClient.setPays(false)

    private lateinit var main: MainActivity

    /** The popup opened over the main screen, which then stops and warms its own billing up on its own. */
    private fun openAndBuy(): SpecialOfferActivity {
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = mainScreen.get()
        val activity = Robolectric.buildActivity(
            SpecialOfferActivity::class.java, SpecialOfferActivity.createIntent(RuntimeEnvironment.getApplication(), SpecialOffer.BANK)
        ).setup().get()
        mainScreen.pause().stop()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val buy = activity.findViewById<Button>(R.id.get_promo_button)
        awaitMain { buy.visibility == View.VISIBLE && buy.text.isNotEmpty() }
        assertEquals("$1.99", buy.text)
        // Loads the balance before the click, so both tests measure the grant against the starting
        // 50 coins.
        activity.balanceRepo.refreshBalance().blockingGet()
        buy.performClick()
        return activity
    }

    @Test
    fun anUnpaidPurchaseGrantsNothing() {
        val activity = openAndBuy()
        // An unpaid purchase hands the button back enabled, and nothing else changes: coins stay
        // at 50, offer-1 stays unbought and the popup stays open.
        awaitMain { activity.findViewById<View>(R.id.get_promo_button).isEnabled }
        assertEquals(50, activity.balanceRepo.currentBalance()?.coins)
        assertFalse(activity.specialOfferStore.isPurchased("offer-1"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPaidPurchaseIsVerifiedGrantedAndMarkedBought() {
        BillingClient.setPays(true)
        val activity = openAndBuy()
        awaitMain { activity.isFinishing }
        assertTrue(activity.specialOfferStore.isPurchased("offer-1"))
        // 50 starting coins plus the offer's rewardCoins of 40.
        assertEquals(50 + 40, activity.balanceRepo.currentBalance()?.coins)
        // The stopped main screen shows the new total of 90 as well.
        awaitMain { main.findViewById<TextView>(R.id.balance_coins).text == "90" }
        // Once offer-1 is bought, the repository no longer has a current offer.
        awaitMain { activity.specialOfferRepo.currentOffer() == null }
    }
}
