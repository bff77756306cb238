/*
 * Exercises the debug screen: each test opens DebugActivity, presses its buttons through tap, and
 * checks the activity started next, a toast, dialog or fragment, or what the press changed in
 * persistence and the stores. Some tests seed state before opening, such as the fake server's
 * profile, values published to FirebaseRemoteConfig, or a purchased special offer, because the
 * screen reads them when it is built. An intent read from the shadow is taken off its queue, so
 * each tap sees only what its own click started.
 */
package com.talratro.landlordgo.debug

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.appsettings.AppSettingsStore
import com.talratro.landlordgo.base.bank.SpecialOfferActivity
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenDialog
import com.talratro.landlordgo.base.healthcheck.FullScreenWebViewActivity
import com.talratro.landlordgo.base.offer.OfferFragment
import com.talratro.landlordgo.base.specialoffer.SpecialOfferStore
import com.talratro.landlordgo.levelup.LevelUpActivity
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.rateus.RateUsActivity
import com.talratro.landlordgo.registration.RegisterPopupActivity
import com.talratro.landlordgo.splash.SplashActivity
import com.talratro.landlordgo.tutorial.TutorialActivity
import com.talratro.landlordgo.welcomeback.CashRecoveryActivity
import com.talratro.landlordgo.welcomeback.CashRecoveryHireActivity
import com.talratro.landlordgo.welcomeback.WelcomeBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity from an explicit intent and runs setup, which takes it through create,
     * start and resume.
     */
    private fun open() = Robolectric.buildActivity(DebugActivity::class.java, Intent(app, DebugActivity::class.java)).setup().get()

    /**
     * Clicks, drains the main looper so posted work runs, then returns the next started intent, or
     * null when the click started nothing; several asserts rely on that null.
     */
    private fun DebugActivity.tap(id: Int): Intent? {
        findViewById<Button>(id).performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun theLevelUpNeedsAHigherLevelAndItsRateUsResetIsTheOneTheRateUsScreensRead() {
        val screen = open()
        // Equal levels (3 to 3) are rejected: nothing starts and a toast explains why.
        screen.findViewById<EditText>(R.id.from_level).setText("3")
        screen.findViewById<EditText>(R.id.to_level).setText("3")
        assertEquals(null, screen.tap(R.id.level_up_button))
        assertEquals("The new level has to be greater than the old level", ShadowToast.getTextOfLatestToast())

        // Marked rated first, so that the reset_rate_us box can be seen to clear the same flag the
        // rate-us screens read.
        screen.persistence.setAppRated(true)
        screen.findViewById<EditText>(R.id.to_level).setText("5")
        screen.findViewById<CheckBox>(R.id.reset_rate_us).isChecked = true
        // Clicked directly rather than through tap, because the LevelUpActivity intent is only
        // read once the screen is finishing.
        screen.findViewById<Button>(R.id.level_up_button).performClick()
        awaitMain { screen.isFinishing }
        assertEquals(LevelUpActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(screen.persistence.isAppRated())
    }

    @Test
    fun theCopiedPlayerIdAndTheWelcomeBackAndCashRecoveryScreens() {
        val screen = open()
        // A long press copies the player id into the clipboard as its first item.
        screen.findViewById<TextView>(R.id.player_id_view).performLongClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(screen.persistence.playerId, clipboard.primaryClip!!.getItemAt(0).text)

        // Seeded with 1_000 so the welcome-back button can be seen to clear it to -1.
        screen.persistence.setBackgroundTimestamp(1_000)
        assertEquals(WelcomeBackActivity::class.java.name, screen.tap(R.id.welcome_back_button)!!.component!!.className)
        assertEquals(-1L, screen.persistence.backgroundTimestamp())
        assertEquals(CashRecoveryActivity::class.java.name, screen.tap(R.id.recovery_cash_button)!!.component!!.className)
        val hire = screen.tap(R.id.cash_recovery_hire_button)!!
        assertEquals(CashRecoveryHireActivity::class.java.name, hire.component!!.className)
        // The hire screen is opened with a lost_cash extra of 100_000.
        assertEquals(100_000L, hire.getLongExtra("lost_cash", 0))
        assertEquals(RateUsActivity::class.java.name, screen.tap(R.id.rate_us_button)!!.component!!.className)
        assertEquals(RegisterPopupActivity::class.java.name, screen.tap(R.id.register_reminder_button)!!.component!!.className)
    }

    @Test
    fun logOutForgetsThePlayerAndRestartsFromTheSplash() {
        val screen = open()
        // Log out empties the id and token, starts the splash as a new cleared task and finishes
        // this screen.
        screen.persistence.playerId = "google-1"
        screen.persistence.authToken = "token"
        val splash = screen.tap(R.id.logout_button)!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.flags)
        assertEquals("", screen.persistence.playerId)
        assertEquals("", screen.persistence.authToken)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theErrorDialogsTheSampleOfferAndTheHealthCheck() {
        val server = gameServer()
        // The server profile is set to level 4 before the screen opens.
        server.profile = server.profile.copy(level = 4)
        val screen = open()
        // Opened cold, before the profile was loaded, it shows the player's level.
        assertEquals("4", screen.findViewById<TextView>(R.id.level_up_view).text)
        screen.tap(R.id.maintenance_button)
        assertTrue(screen.supportFragmentManager.fragments.any { it is ErrorScreenDialog })
        assertEquals(app.getString(R.string.error_maintenance), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)

        // Two presses still leave a single OfferFragment, whose action list has three lines.
        screen.tap(R.id.show_offer_button)
        screen.tap(R.id.show_offer_button)
        assertEquals(1, screen.supportFragmentManager.fragments.count { it is OfferFragment })
        assertEquals("The player made you an offer\nThe player made you a counter offer\nMake a counter offer",
            screen.findViewById<TextView>(R.id.offer_actions).text)

        // With no health_check value in remote config, the tap starts nothing and only toasts.
        assertEquals(null, screen.tap(R.id.health_check_button))
        assertEquals("NO HEALTH CHECK IN CONFIG", ShadowToast.getTextOfLatestToast())
        // Once a webview health check is published, the same button opens
        // FullScreenWebViewActivity with the config's url as the "url" extra.
        FirebaseRemoteConfig.getInstance().publish("health_check", """{"type":"webview","url":"https://status.invalid","dismissable":true}""")
        val page = screen.tap(R.id.health_check_button)!!
        assertEquals(FullScreenWebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://status.invalid", page.getStringExtra("url"))
    }

    @Test
    fun resetToDefaultsTurnsNotificationsOffAndTheTutorialStartsAgain() {
        val screen = open()
        screen.persistence.setAppRated(true)
        // The reset also clears the rated flag and switches notifications off in AppSettingsStore.
        screen.tap(R.id.reset_to_defaults_button)
        assertEquals("RESET: AGENT, FILTER, SORT, RATE US and SESSION COUNTER", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.persistence.isAppRated())
        assertFalse(AppSettingsStore(app).get().notificationsEnabled)

        // Set first so the tutorial button can be seen to clear it.
        screen.persistence.onboardingComplete = true
        assertEquals(TutorialActivity::class.java.name, screen.tap(R.id.start_tutorial_button)!!.component!!.className)
        assertFalse(screen.persistence.onboardingComplete)
    }

    @Test
    fun aListedSpecialOfferOpensAndTheResetForgetsWhatWasBought() {
        // Published and marked purchased before opening so the promo list shows the offer at
        // position 0.
        FirebaseRemoteConfig.getInstance().publish("special_offers", """[{"UUID":"offer-1","iconURL":"https://assets.invalid/o1.webp"}]""")
        SpecialOfferStore(app).markPurchased("offer-1")
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.promo_list)
        // Waits until the RecyclerView has bound a row at position 0 before clicking it.
        awaitMain { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val offer = shadowOf(screen).nextStartedActivity
        assertEquals(SpecialOfferActivity::class.java.name, offer.component!!.className)
        // Tapping the row makes it the repo's current offer as well as opening
        // SpecialOfferActivity.
        assertEquals("offer-1", screen.specialOfferRepo.currentOffer()!!.UUID)

        // This reset forgets the purchase in SpecialOfferStore and finishes the debug screen.
        screen.tap(R.id.reset_special_offers_button)
        assertFalse(SpecialOfferStore(app).isPurchased("offer-1"))
        assertTrue(screen.isFinishing)
    }
}
