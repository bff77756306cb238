/*
 * Drives MainActivity against the fake game server, which each test adjusts (profile, balance,
 * config, holdings) before open() builds the activity. The helpers select a bottom navigation tab,
 * read a tab fragment's tab_body text by fragment tag, and drain the class names of every started
 * activity. Tests wait for results with awaitMain and then compare against what was put on the
 * server.
 */
package com.talratro.landlordgo.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import co.evravan.getrent.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import com.talratro.landlordgo.DashboardContainerFragment
import com.talratro.landlordgo.ExitDialogFragment
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.model.config.BackEndVersion
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.offer.OfferFragment
import com.talratro.landlordgo.base.dynamiclinks.ReferralRequest
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.forceupdate.ForceUpdateActivity
import com.talratro.landlordgo.base.offer.OfferDialogModel
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.offer.PropertyOffer
import com.talratro.landlordgo.base.model.Player
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.base.propertycard.PropertyState
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.base.rewards.RewardsPopupActivity
import com.talratro.landlordgo.buyproperties.BuyPropertiesFragment
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.oldMill
import com.talratro.landlordgo.portfolio.PortfolioFragment
import com.talratro.landlordgo.rateus.RateUsActivity
import com.talratro.landlordgo.registration.RegisterPopupActivity
import com.talratro.landlordgo.welcomeback.WelcomeBackActivity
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
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A field, so JUnit's fresh instance per test gives each test its own server from
     * gameServer().
     */
    private val server = gameServer()

    /**
     * Returns the controller rather than the activity so a test can drive pause, stop, start and
     * resume itself.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Setting selectedItemId acts like tapping that tab.
     */
    private fun MainActivity.tab(id: Int) = findViewById<BottomNavigationView>(R.id.bottom_navigation).apply { selectedItemId = id }

    /**
     * Null while the fragment or its view does not exist yet, so awaitMain conditions simply keep
     * waiting.
     */
    private fun MainActivity.tabText(tag: String) =
        supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<TextView>(R.id.tab_body)?.text?.toString()

    /**
     * generateSequence stops at the first null, so this empties the started-activity queue; later
     * calls see only newer starts.
     */
    private fun MainActivity.startedActivities() =
        generateSequence { shadowOf(this).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun startUpShowsTheMapTheBuyTabTheBalanceAndRegistersThePushToken() {
        val activity = open().get()
        val coins = activity.findViewById<TextView>(R.id.balance_coins)
        awaitMain { coins.text.isNotEmpty() }
        // The toolbar shows the server's starting balance of 50 coins.
        assertEquals("50", coins.text)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MapFragment") != null)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(BuyPropertiesFragment::class.java.name) != null)
        // The Firebase messaging token reaches the server's push tokens.
        awaitMain { FirebaseMessaging.getInstance().token in server.pushTokens }
    }

    @Test
    fun eachTabShowsItsFragmentAndAnEmptyPortfolioLeadsToBuying() {
        // A registered player, since a guest picking the leaderboard is sent to register instead.
        server.profile = server.profile.copy(isGuest = false)
        val activity = open().get()
        awaitMain { activity.playerProfileRepo.current() != null }
        activity.tab(R.id.dashboard)
        awaitMain { activity.supportFragmentManager.findFragmentByTag(com.talratro.landlordgo.dashboard.Dashboard2Fragment::class.java.name) is DashboardContainerFragment }
        // The dashboard is shown in full_screen_frame, which becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.full_screen_frame).visibility)
        assertTrue(activity.isDashboardVisible())

        activity.tab(R.id.portfolio)
        val portfolio = PortfolioFragment::class.java.name
        awaitMain { activity.tabText(portfolio) == app.getString(R.string.portfolio_empty) }
        // Clicking the empty portfolio body switches to the buy tab.
        activity.supportFragmentManager.findFragmentByTag(portfolio)!!.requireView().findViewById<View>(R.id.tab_body).performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag(BuyPropertiesFragment::class.java.name) != null }

        activity.tab(R.id.leaderboard)
        awaitMain { activity.tabText(com.talratro.landlordgo.leaderboard.LeaderboardFragment::class.java.name)?.contains("Ann") == true }
        activity.tab(R.id.marketplace)
        awaitMain { activity.tabText(com.talratro.landlordgo.marketplace.MarketplaceFragment::class.java.name) == app.getString(R.string.marketplace_empty) }
    }

    @Test
    fun aPopupQueuedWhileTheScreenIsInFrontOpensAndWelcomeBackFollowsTimeAway() {
        // Last seen ten hours ago: 10 * 3_600_000 ms.
        server.lastSeen = System.currentTimeMillis() - 10 * 3_600_000L
        val controller = open()
        val activity = controller.get()
        // Queued while the activity is resumed, the popup starts; onPopupClosed then frees the
        // queue.
        activity.queueManager.add(RateUsActivity.createIntent(activity), "RATE_US")
        awaitMain { activity.startedActivities().contains(RateUsActivity::class.java.name) }
        activity.queueManager.onPopupClosed()

        // Stopping records the background timestamp, which lands within 5 seconds of now.
        controller.pause().stop()
        val wentAway = activity.persistence.backgroundTimestamp()
        assertTrue(System.currentTimeMillis() - wentAway in 0..5_000)
        // Twenty minutes in the background.
        activity.persistence.setBackgroundTimestamp(wentAway - 20 * 60_000L)
        // Resuming after the back-dated timestamp starts WelcomeBackActivity.
        controller.start().resume()
        awaitMain { activity.startedActivities().contains(WelcomeBackActivity::class.java.name) }
    }

    @Test
    fun theStoredSettingsSurviveAStart() {
        // Written straight to the "app_settings" preferences before start, which the settings
        // store then reads.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("auto_collect", true).putBoolean("always_show_agents", true).apply()
        val settings = open().get().appSettingsStore.get()
        assertTrue(settings.autoCollect && settings.alwaysShowAgents)
    }

    @Test
    fun aGuestPickingTheLeaderboardIsRemindedToRegisterAndStays() {
        val activity = open().get()
        awaitMain { activity.playerProfileRepo.current() != null }
        activity.tab(R.id.leaderboard)
        awaitMain { activity.startedActivities().contains(RegisterPopupActivity::class.java.name) }
        // The navigation stays on the buy tab.
        assertEquals(R.id.buyproperties, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun theLeaderboardRanksEachPlayerByWhatTheyHold() {
        server.profile = server.profile.copy(isGuest = false)
        // Each entry's second and third arguments multiply to the score shown: 5 × 1_000 = 5000
        // ranks the player first, 2 × 1_000 = 2000 puts Ann second.
        server.holdings["p-ann"] = mutableListOf(PortfolioEntry(oldMill(), 2, 1_000, Purchase(Date()), null))
        server.portfolio += PortfolioEntry(oldMill(), 5, 1_000, Purchase(Date()), null)
        val activity = open().get()
        awaitMain { activity.playerProfileRepo.current() != null }
        activity.tab(R.id.leaderboard)
        awaitMain { activity.tabText(com.talratro.landlordgo.leaderboard.LeaderboardFragment::class.java.name) == "1. Guest 5000\n2. Ann 2000" }
    }

    @Test
    fun billingWarmsUpWithTheBankProducts() {
        val activity = open().get()
        awaitMain { activity.bankRepo.skuDetails != null }
        // The bank's SKU details include all six coin bundles, coinbundle1 to coinbundle6.
        assertTrue(activity.bankRepo.skuDetails!!.map { it.sku }.containsAll((1..6).map { "com.talratro.landlordgo.coinbundle$it" }))
    }

    @Test
    fun aReferralLinkIsRewardedOnceWithAPopup() {
        // Opened before the activity starts, so the link is pending on startup; the referral adds
        // 25 coins to the starting 50.
        FirebaseDynamicLinks.getInstance().open(Uri.parse("https://getrent.invalid/invite?referrerId=p-ann"))
        val activity = open().get()
        awaitMain { activity.persistence.pendingReferralLinks().isEmpty() }
        assertEquals(50 + 25, server.balance.coins)
        awaitMain { activity.startedActivities().contains(RewardsPopupActivity::class.java.name) }
    }

    @Test
    fun aCampaignLinkOpensTheCampaignsRewardPopupOnce() {
        // A campaign link adds 30 coins.
        FirebaseDynamicLinks.getInstance().open(Uri.parse("https://getrent.invalid/invite?campaignId=spring&source=mail"))
        val activity = open().get()
        awaitMain { activity.persistence.pendingReferralLinks().isEmpty() }
        assertEquals(50 + 30, server.balance.coins)
        awaitMain { activity.startedActivities().contains(RewardsPopupActivity::class.java.name) }
        // Opening the same campaign again on the server fails, which is what keeps the reward to
        // once.
        assertTrue(server.openLink(ReferralRequest(mapOf("campaignId" to "spring"))).test().await().errorCount() == 1)
    }

    @Test
    fun spendingAndEarningMoveTheToolbar() {
        val activity = open().get()
        val coins = activity.findViewById<TextView>(R.id.balance_coins)
        awaitMain { coins.text.isNotEmpty() }
        var done = false
        // Spending 10 of the 50 coins leaves 40, and the callback runs once the toolbar is
        // updated.
        activity.onCoinsSpent(10, coins) { done = true }
        awaitMain { done }
        assertEquals("40", coins.text)
        // Earning 500 shows 10,500, with grouping, which implies 10,000 cash before.
        activity.onCashEarned(500, coins, null)
        awaitMain { activity.findViewById<TextView>(R.id.balance_cash).text == "10,500" }
    }

    @Test
    fun aSkillPurchaseRefreshesAndSaysSo() {
        val activity = open().get()
        val skills = Intent(activity, RateUsActivity::class.java)
        activity.startActivityForResult(skills, 562)
        // The balance is changed before the result arrives, so the refresh triggered by the result
        // shows 12,345.
        server.balance = server.balance.copy(cash = 12_345)
        shadowOf(activity).receiveResult(skills, Activity.RESULT_OK, null)
        awaitMain { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == "Skills purchased." }
        awaitMain { activity.findViewById<TextView>(R.id.balance_cash).text == "12,345" }
    }

    @Test
    fun backClosesTheOfferThenTheCardThenAsksToLeave() {
        val activity = open().get()
        val venue = oldMill()
        val player = Player(id = "p-ann", name = "Ann", photoUrl = null, avatarUrl = null)
        fun offer(id: String) = OfferDialogModel(id, PropertyIcon("icon"), PropertyOffer(id, player, player, PropertyOffer.Offer(900), false, Date(), PropertyOffer.Property(venue, 100, 3)), emptyList(), false)
        activity.showOffer(offer("o1"))
        activity.showOffer(offer("o2"))
        PropertyCardFragment.show(venue, PropertyState.BUY_PROPERTY_STATE, R.id.content, activity.supportFragmentManager)
        // Two offers were shown but only one OfferFragment exists at a time.
        awaitMain { activity.supportFragmentManager.fragments.count { it is OfferFragment } == 1 }

        // Back first closes the offer, then the property card, and only then shows the exit
        // dialog.
        activity.onBackPressed()
        awaitMain { activity.supportFragmentManager.fragments.none { it is OfferFragment } }
        activity.onBackPressed()
        awaitMain { activity.supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name) == null }
        activity.onBackPressed()
        awaitMain { activity.supportFragmentManager.findFragmentByTag(ExitDialogFragment::class.java.name) != null }
    }

    @Test
    fun anOldBuildIsSentToUpdate() {
        // A supported back-end version one above MAXIMUM_SUPPORTED_VERSION sends the build to
        // ForceUpdateActivity.
        server.config = server.config.copy(supportedVersion = BackEndVersion(Config.MAXIMUM_SUPPORTED_VERSION + 1))
        val old = open().get()
        awaitMain { old.startedActivities().contains(ForceUpdateActivity::class.java.name) }
    }

    @Test
    fun anErrorShowsTheErrorScreenWithRetry() {
        val activity = open().get()
        // The error shows a snackbar with a Retry action, which is then clicked.
        activity.complain(IllegalStateException("offline"))
        awaitMain { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.text == "Retry" }
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
    }
}
