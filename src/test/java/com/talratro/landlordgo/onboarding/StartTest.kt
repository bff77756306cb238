/*
 * Covers the start of the app: the splash routes by onboardingComplete, onboarding leads through
 * its steps to profile setup or the tutorial, and a locale change restarts through the splash. The
 * tutorial route follows the "config_stage" remote config value. Location permission is granted
 * before the onboarding tests so the GPS step can go on.
 */
package com.talratro.landlordgo.onboarding

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import co.evravan.getrent.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talratro.landlordgo.ExitDialogFragment
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.tutorial.TutorialDialog
import com.talratro.landlordgo.splash.SplashActivity
import com.talratro.landlordgo.tutorial.TutorialActivity
import com.talratro.landlordgo.updateprofile.SetupProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theLauncherOpensOnboardingFirstAndTheMainScreenOnceOnboarded() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With fresh persistence the splash opens onboarding.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        first.persistence.onboardingComplete = true
        // The "portfolio" extra carries a Target through the splash to MainActivity, and the
        // splash finishes.
        val launch = Intent(app, SplashActivity::class.java).putExtra("portfolio", MainActivity.Target.PORTFOLIO)
        val later = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = shadowOf(later).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(MainActivity.Target.PORTFOLIO, next.getSerializableExtra("portfolio"))
        assertTrue(later.isFinishing)
    }

    @Test
    fun onboardingLeadsThroughTermsAndLocationToProfileSetup() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // Back during onboarding shows the exit dialog.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.findFragmentByTag(ExitDialogFragment::class.java.name) != null)

        // Skips the greeting and accepts the fallback, which reveals the GPS section before its
        // own opt-in.
        activity.findViewById<View>(R.id.greetings_skip).performClick()
        activity.findViewById<View>(R.id.fallback_opt_in_cta).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gps_permission).visibility)
        activity.findViewById<View>(R.id.gps_opt_in_cta).performClick()

        // Profile setup is started for a result; an OK result marks onboarding complete and opens
        // the main screen.
        val setup = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SetupProfileActivity::class.java.name, setup.intent.component?.className)
        shadowOf(activity).receiveResult(setup.intent, android.app.Activity.RESULT_OK, null)
        assertTrue(activity.persistence.onboardingComplete)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theTutorialStageShowsCharlesThenTheMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A stage this build does not know leads to the tutorial, as TUTORIAL does.
        FirebaseRemoteConfig.getInstance().publish("config_stage", "TUTORIAL_V2")
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        onboarding.findViewById<View>(R.id.greetings_skip).performClick()
        onboarding.findViewById<View>(R.id.fallback_opt_in_cta).performClick()
        onboarding.findViewById<View>(R.id.gps_opt_in_cta).performClick()
        assertEquals(TutorialActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component?.className)
        // Published back to NONE once the tutorial start has been seen.
        FirebaseRemoteConfig.getInstance().publish("config_stage", "NONE")

        // OK after a rotation, and Back, each lead to the main screen.
        val rotated = Robolectric.buildActivity(TutorialActivity::class.java).setup().recreate().get()
        // Drains the looper so the tutorial dialog fragment is added before it is looked up.
        ShadowLooper.idleMainLooper()
        // Finds the TutorialDialog by its simple class name and returns its AlertDialog.
        fun TutorialActivity.charles() = (supportFragmentManager.findFragmentByTag(TutorialDialog::class.simpleName) as TutorialDialog).dialog as AlertDialog
        // OK after recreation still opens the main screen and marks onboarding complete.
        rotated.charles().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, shadowOf(rotated).nextStartedActivity.component?.className)
        assertTrue(rotated.persistence.onboardingComplete)

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Back on the dialog also leads to the main screen.
        tutorial.charles().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component?.className)
    }

    @Test
    fun aNewLanguageRestartsTheAppFromItsLauncher() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Changing the locale finishes the main screen and starts the splash.
        main.changeLocale("pl", "Polski")
        awaitMain { main.isFinishing }
        val launcher = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launcher.component?.className)
        // Building the splash from that intent is what puts "pl" into the application's
        // configuration.
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        assertEquals("pl", RuntimeEnvironment.getApplication().resources.configuration.locales[0].language)
    }
}
