/*
 * Runs the bank screens under Robolectric against the game server returned by gameServer(). After
 * purchases, rewarded videos, free claims, refills and bundle buys, it checks coins, cash,
 * influence and bought packs on that server. BillingClient and FirebaseRemoteConfig are set from
 * the tests. BillingClient.list gives a product a price, and setPays decides whether purchases go
 * through and is reset after each test. publish sets the remote config values that decide which
 * offers exist. The helpers open the bank, drain the activities it started, and wait for store and
 * bundle buttons to show a price before tapping them.
 */
package com.talratro.landlordgo.base.bank

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.bank.cashrefill.CashRefillActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersBundleActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersBundleViewModel
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersConfigResponse
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersReward
import com.talratro.landlordgo.base.dynamiclinks.SharePopupActivity
import com.talratro.landlordgo.gameServer
import org.junit.After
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
class BankActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created with each test instance. The counts asserted below start from its balance of 50
     * coins and 10,000 cash.
     */
    private val server = gameServer()

    @After
    fun stopPaying() = BillingClient.setPays(false)

    private fun openBank() = Robolectric.buildActivity(BankActivity2::class.java, BankActivity2.intent(app)).setup().get()

    /**
     * nextStartedActivity removes one started intent per call and gives null once none remain. The
     * sequence therefore drains them all, and a later call sees only activities started since.
     */
    private fun Activity.started() = generateSequence { shadowOf(this).nextStartedActivity }.toList()

    private fun BankActivity2.storeButton(position: Int): Button {
        val store = findViewById<RecyclerView>(R.id.coins_store_list)
        // A store row counts as ready once its button text contains "$", which is when billing has
        // supplied the price.
        awaitMain { store.findViewHolderForAdapterPosition(position)?.itemView?.let { (it as Button).text.contains("$") } == true }
        return store.findViewHolderForAdapterPosition(position)!!.itemView as Button
    }

    @Test
    fun aPaidCoinBundleIsVerifiedAndCreditedAndAnUnpaidOneIsNot() {
        val bank = openBank()
        // Paying is still off, so this purchase must leave the 50 coins as they are.
        bank.storeButton(0).performClick()
        // A refused purchase changes nothing that could be waited on, so background work gets a
        // fixed 200 ms before the balance is checked.
        Thread.sleep(200)
        awaitMain { true }
        assertEquals(50, server.balance.coins)

        // A bundle screen opened from the bank connects and disconnects its own billing.
        Robolectric.buildActivity(SpecialOffersBundleActivity::class.java,
            SpecialOffersBundleActivity.createIntent(app, SpecialOffersBundleViewModel("bundle.silver", "Silver", promoId = "pack-2", coins = 30))
        ).setup().destroy()
        BillingClient.setPays(true)
        // After the bundle screen has connected and disconnected its own billing, the bank must
        // still complete a paid purchase, taking coins from 50 to 150.
        bank.storeButton(0).performClick()
        awaitMain { server.balance.coins == 150 }
    }

    @Test
    fun aWatchedVideoGivesFreeCoinsAndTheDaysFirstInfluenceNeedsNoAd() {
        val bank = openBank()
        val video = bank.findViewById<Button>(R.id.watch_video_button)
        awaitMain { video.isEnabled }
        video.performClick()
        // One video credits 10 coins (50 to 60) and shows the reward toast, leaving 4 views on the
        // server.
        awaitMain { server.balance.coins == 60 && ShadowToast.getTextOfLatestToast() == "Reward received!" }
        assertEquals(4, server.freeCoinsAds.leftToWatch)
        // The test waits for the button to come back before a second view, which makes 70.
        awaitMain { video.isEnabled }
        video.performClick()
        awaitMain { server.balance.coins == 70 }

        val influence = bank.findViewById<Button>(R.id.claim_free_influences_button)
        awaitMain { influence.isEnabled }
        influence.performClick()
        // The day's first influence claim gives 25 without an ad. The second claim waits for the
        // button and for 2 claims left on the server, then brings the total to 50.
        awaitMain { server.balance.influence == 25L }
        awaitMain { bank.findViewById<Button>(R.id.claim_free_influences_button).isEnabled && server.freeInfluence.leftToWatch == 2 }
        influence.performClick()
        awaitMain { server.balance.influence == 50L }
    }

    @Test
    fun aRefusedClaimShowsTheErrorAndAfterItsRetryATapStillActsOnce() {
        val bank = openBank()
        val video = bank.findViewById<Button>(R.id.watch_video_button)
        awaitMain { video.isEnabled }
        // The server now has no views left, while the button is still enabled, so the claim is
        // refused and a snackbar offers Retry.
        server.freeCoinsAds = server.freeCoinsAds.copy(leftToWatch = 0)
        video.performClick()
        awaitMain { bank.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.text == "Retry" }
        // After Retry, a single tap on refill must start the refill screen exactly once.
        bank.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        bank.findViewById<Button>(R.id.refill_button).performClick()
        assertEquals(1, bank.started().count { it.component?.className == CashRefillActivity::class.java.name })
    }

    private fun publishGoldPack() {
        // Remote config lists one pack holding one bundle offer, and BillingClient gives that
        // bundle a price.
        FirebaseRemoteConfig.getInstance().publish("special_offer_bundles",
            """[{"UUID":"pack-1","name":"Gold pack","offers":[{"bundleId":"bundle.gold","name":"Gold","span":3}]}]""")
        BillingClient.list("bundle.gold", "$2.99")
    }

    /**
     * Row 0 of the outer list is the pack, and row 0 of its inner list is the first bundle button.
     * The result is null while either row is not bound.
     */
    private fun BankActivity2.goldBundle() = findViewById<RecyclerView>(R.id.special_offers_recycler)
        .findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RecyclerView>(R.id.special_offer_bundles)
        ?.findViewHolderForAdapterPosition(0)?.itemView as Button?

    @Test
    fun aBundleThatArrivesAfterTheStoreLoadedGetsItsPrice() {
        // The bank loads with no bundles configured, and the pack is published only after the
        // store has shown prices. refresh must then fetch a price for the new bundle.
        FirebaseRemoteConfig.getInstance().publish("special_offer_bundles", "[]")
        val bank = openBank()
        bank.storeButton(0)
        publishGoldPack()
        bank.specialOffersRepo.refresh()
        awaitMain { bank.goldBundle()?.text?.contains("$2.99") == true }
    }

    @Test
    fun inviteRefillAndTheOffersOpenTheirScreens() {
        // An offer shown when the bank opens; the bank queues it as the PROMO_TOOL popup.
        FirebaseRemoteConfig.getInstance().publish("special_offers",
            """[{"UUID":"offer-b","bundleId":"promo.starter","rewardCoins":40,"windowDisplay":"openbank"}]""")
        publishGoldPack()
        // The main screen runs until its bank repository holds the gold bundle's product details.
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain { mainScreen.get().bankRepo.skuDetails?.any { it.sku == "bundle.gold" } == true }
        // Gone, the main screen opens none of the popups the bank queues.
        mainScreen.pause().stop().destroy()
        val bank = openBank()
        awaitMain { bank.queueManager.next()?.tag == "PROMO_TOOL" }

        awaitMain { bank.goldBundle()?.text?.contains("$2.99") == true }
        bank.goldBundle()!!.performClick()
        // Tapping the bundle starts SpecialOffersBundleActivity for a result with request code
        // 185.
        awaitMain { shadowOf(bank).nextStartedActivityForResult?.let { it.requestCode == 185 && it.intent.component?.className == SpecialOffersBundleActivity::class.java.name } == true }

        bank.findViewById<Button>(R.id.invite_button).performClick()
        bank.findViewById<Button>(R.id.refill_button).performClick()
        assertTrue(bank.started().map { it.component?.className }.containsAll(listOf(SharePopupActivity::class.java.name, CashRefillActivity::class.java.name)))
        // After these taps the bank is finishing.
        assertTrue(bank.isFinishing)
    }

    private fun openBundle(model: SpecialOffersBundleViewModel) = Robolectric.buildActivity(
        SpecialOffersBundleActivity::class.java, SpecialOffersBundleActivity.createIntent(app, model)
    ).setup().get()

    @Test
    fun aPaidBundleIsVerifiedWithItsPackAndASkillsOnlyBundleAlsoFinishes() {
        BillingClient.list("bundle.silver", "$1.99")
        BillingClient.list("bundle.skills", "$0.99")
        // Server-side rewards per product: the skills bundle gives two levels of one skill, and
        // the silver bundle gives 30 coins.
        server.specialOfferRewards += SpecialOffersConfigResponse("bundle.skills", listOf(SpecialOffersReward(skillName = "negotiator", levels = 2)))
        server.specialOfferRewards += SpecialOffersConfigResponse("bundle.silver", listOf(SpecialOffersReward(coin = 30)))
        BillingClient.setPays(true)
        val bundle = openBundle(SpecialOffersBundleViewModel("bundle.silver", "Silver", promoId = "pack-2", coins = 30))
        val buy = bundle.findViewById<Button>(R.id.buy_button)
        awaitMain { buy.text == "$1.99" }
        buy.performClick()
        awaitMain { bundle.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bundle).resultCode)
        // The 50 starting coins plus the bundle's 30 make 80, and the bundle's pack id is recorded
        // as bought.
        assertEquals(80, server.balance.coins)
        assertTrue("pack-2" in server.boughtPacks)

        // A bundle with skills and no coins must still finish after purchase and set the skill to
        // level 2 on the server.
        val skills = openBundle(SpecialOffersBundleViewModel("bundle.skills", "Skills", promoId = "pack-3", skills = listOf("negotiator" to 2)))
        awaitMain { skills.findViewById<Button>(R.id.buy_button).text == "$0.99" }
        skills.findViewById<Button>(R.id.buy_button).performClick()
        awaitMain { skills.isFinishing }
        assertTrue("negotiator" in skills.specialOffersRepo.purchasedSkills)
        assertEquals(listOf("negotiator" to 2), server.skills.map { it.name to it.level })
    }

    @Test
    fun anUnpaidBundleStaysOpenAndGrantsNothing() {
        BillingClient.list("bundle.silver", "$1.99")
        val bundle = openBundle(SpecialOffersBundleViewModel("bundle.silver", "Silver", promoId = "pack-2", coins = 30))
        val buy = bundle.findViewById<Button>(R.id.buy_button)
        awaitMain { buy.text == "$1.99" }
        buy.performClick()
        // The button is enabled again once the refused purchase is over, while the screen stays
        // open and no pack is recorded.
        awaitMain { buy.isEnabled }
        assertFalse(bundle.isFinishing)
        assertTrue(server.boughtPacks.isEmpty())
    }

    @Test
    fun aCashRefillTurnsTheChosenCoinsIntoCashAtTheLevelsRate() {
        val refill = Robolectric.buildActivity(CashRefillActivity::class.java, CashRefillActivity.createIntent(app)).setup().get()
        val amount = refill.findViewById<TextView>(R.id.refill_amount)
        // The amount starts at 50, the same as the coin balance, and one tap on minus makes it 49.
        awaitMain { amount.text == "50" }
        refill.findViewById<Button>(R.id.refill_minus_button).performClick()
        assertEquals("49", amount.text)
        // At this level's 500 cash per coin, 49 coins give 24,500, shown with a thousands
        // separator. Afterwards 1 coin is left and cash is 10,000 + 24,500.
        assertEquals("24,500", refill.findViewById<TextView>(R.id.cash_after_refill_value).text)
        refill.findViewById<Button>(R.id.refill_button).performClick()
        awaitMain { refill.isFinishing }
        assertEquals(1, server.balance.coins)
        assertEquals(10_000L + 49 * 500, server.balance.cash)
    }

    @Test
    fun theSharePopupCopiesOrSharesTheInviteLink() {
        val share = Robolectric.buildActivity(SharePopupActivity::class.java, SharePopupActivity.createIntent(app)).setup().get()
        // Copy puts the invite link shown on screen onto the clipboard as a URI carrying
        // referrerId, and Share then starts a chooser.
        share.findViewById<Button>(R.id.copy_link_button).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(share.findViewById<TextView>(R.id.invite_link_text).text, clip.getItemAt(0).uri.toString())
        assertTrue(clip.getItemAt(0).uri.toString().contains("referrerId="))
        share.findViewById<Button>(R.id.share_button).performClick()
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    }

    @Test
    fun theOtherVersionsOfferPopupShowsTheOfferAndCloses() {
        FirebaseRemoteConfig.getInstance().publish("special_offers",
            """[{"UUID":"offer-c","bundleId":"promo.starter","rewardCash":1000,"windowDisplay":"openbank","buyButtonAppears":0,"closeButtonAppears":0}]""")
        val popup = Robolectric.buildActivity(
            com.talratro.landlordgo.base.bank.specialoffer.SpecialOfferActivity::class.java,
            com.talratro.landlordgo.base.bank.specialoffer.SpecialOfferActivity.createIntent(app, "from_bank")
        ).setup().get()
        val buy = popup.findViewById<Button>(R.id.get_promo_button)
        // The buy button waits for its price, the offer's cash reward shows as "+1000", and close
        // finishes the popup.
        awaitMain { buy.text == "$1.99" }
        assertEquals("+1000", popup.findViewById<TextView>(R.id.reward_cash).text)
        popup.findViewById<Button>(R.id.close_button).performClick()
        awaitMain { popup.isFinishing }
    }
}
