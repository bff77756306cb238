/*
 * Covers the screens the app opens about itself rather than about the game: the no-connection
 * screen, a full-screen web page and the credits. All run under Robolectric, with the shadow
 * connectivity manager standing in for the network. ErrorScreenTest calls the app's networkManager
 * callbacks directly and idles the main looper past the delayed check. OfflineApp clears the
 * network before App.onCreate, so OfflineStartTest sees what the app starts on its own. Results
 * are checked through the activities started, whether screens finish and what they store in the
 * default shared preferences.
 */
package com.talratro.landlordgo.base.errormanager

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talratro.landlordgo.App
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.credits.CreditsActivity
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenActivity
import com.talratro.landlordgo.base.healthcheck.FullScreenWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ErrorScreenTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @Test
    fun aConnectionStillLostFiveSecondsLaterOpensTheScreenOnce() {
        // The app must already have registered networkManager as a network callback. The test then
        // feeds it onLost by hand instead of changing real networks.
        assertTrue(connectivity.networkCallbacks.contains(app.networkManager))
        app.networkManager.onLost(ShadowNetwork.newInstance(1))
        // The loss is judged only after five seconds. The active network is still set at that
        // point, so nothing opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Still connected by then: nothing opens.
        assertNull(shadowOf(app).nextStartedActivity)

        connectivity.setActiveNetworkInfo(null)
        app.networkManager.onLost(ShadowNetwork.newInstance(1))
        // Two losses in a row still start the screen only once: the second nextStartedActivity is
        // null.
        app.networkManager.onLost(ShadowNetwork.newInstance(1))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(ErrorScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theScreenIgnoresBackClosesByItsLateButtonOrWhenTheInternetIsBack() {
        val screen = Robolectric.buildActivity(ErrorScreenActivity::class.java, ErrorScreenActivity.createIntent(app)).setup().get()
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        val close = screen.findViewById<Button>(R.id.close_button)
        // The close button starts hidden and appears only later, so the player cannot leave at
        // once.
        assertEquals(View.GONE, close.visibility)
        awaitMain { close.visibility == View.VISIBLE }
        close.performClick()
        assertTrue(screen.isFinishing)
        // Closed by the player, the screen does not open again until the connection is back.
        connectivity.setActiveNetworkInfo(null)
        app.networkManager.checkConnection()
        assertNull(shadowOf(app).nextStartedActivity)

        val second = Robolectric.buildActivity(ErrorScreenActivity::class.java, ErrorScreenActivity.createIntent(app)).setup().get()
        // An internetAvailable broadcast closes a screen that is open, without any player action.
        app.sendBroadcast(Intent("internetAvailable"))
        ShadowLooper.idleMainLooper()
        assertTrue(second.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class WebAndCreditsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theMaintenancePageLeavesOnlyByItsDismissButtonAndKeepsTheAddress() {
        val screen = Robolectric.buildActivity(FullScreenWebViewActivity::class.java,
            FullScreenWebViewActivity.createIntent(app, "https://status.invalid/maintenance", true)).setup().get()
        // The page loads the address from the intent. With the flag true, back does nothing and
        // only the dismiss button closes it.
        assertEquals("https://status.invalid/maintenance", shadowOf(screen.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        screen.findViewById<Button>(R.id.dismiss_web_view_button).performClick()
        assertTrue(screen.isFinishing)
        // Dismissing stores that address under dismissed_web_view_url in the default shared
        // preferences.
        assertEquals("https://status.invalid/maintenance",
            PreferenceManager.getDefaultSharedPreferences(app).getString("dismissed_web_view_url", null))

        val fixed = Robolectric.buildActivity(FullScreenWebViewActivity::class.java,
            FullScreenWebViewActivity.createIntent(app, "https://status.invalid/maintenance", false)).setup().get()
        // Opened with the flag false, the page shows no dismiss button at all.
        assertEquals(View.GONE, fixed.findViewById<Button>(R.id.dismiss_web_view_button).visibility)
    }

    @Test
    fun theCreditsShowTheTeamAndTheWebsiteButtonOpensTheBrowser() {
        val screen = Robolectric.buildActivity(CreditsActivity::class.java, CreditsActivity.createIntent(app)).setup().get()
        // The credits text begins with the economy designer's role line, followed by the name on
        // the next line.
        assertTrue(screen.findViewById<TextView>(R.id.html_text).text.startsWith("Game Economy Designer\nOliver Hart"))
        screen.findViewById<Button>(R.id.website_button).performClick()
        val browser = shadowOf(screen).nextStartedActivity
        // The website button hands its address to whatever handles ACTION_VIEW, which is a
        // browser.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://gamestudio.example", browser.dataString)
        screen.findViewById<Button>(R.id.close_button).performClick()
        assertTrue(screen.isFinishing)
    }
}

/** The app as it starts on a device with no connection. */
class OfflineApp : App() {
    override fun onCreate() {
        // Clears the active network before super.onCreate, so App's start-up code already finds no
        // connection.
        shadowOf(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = OfflineApp::class)
class OfflineStartTest {
    @Test
    fun anAppStartedWithNoConnectionShowsTheNoConnectionScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The no-connection screen is started by the app itself during start-up, before any
        // activity is built.
        assertEquals(ErrorScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
