/*
 * Runs GetrentLocation and Location through the same Plugin wrapper under Robolectric. Each test
 * loops over both and reads what they sent from UnityPlayer.messages. The shadowed LocationManager
 * supplies the cached fix, records location requests and delivers simulated fixes, which reach the
 * plug-ins only once the main looper is idled. Each message is a LocationPlugin method with its
 * argument: a JSON fix for LocationUpdated, a number for StatusUpdated.
 */
package co.evravan.getrent.location

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Both location plug-ins, driven as Unity drives them. */
@RunWith(RobolectricTestRunner::class)
class LocationPluginTest {

    /**
     * Function references let one test body drive both classes' same-named methods; openSettings
     * is bound to the class, not an instance.
     */
    private class Plugin(
        val init: (Context) -> Unit,
        val start: (Int) -> Unit,
        val stop: () -> Unit,
        val enabled: () -> Boolean,
        val openSettings: (Context) -> Unit
    )

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The manager's recorded requests grow over a test, so checks read the last one.
     */
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The order matters: beforeInitOnlyTheKotlinPluginReportsAStatus destructures it as (java,
     * kotlin).
     */
    private fun plugins() = listOf(
        GetrentLocation().let { Plugin(it::initPlugin, it::startLocationUpdates, it::stopLocationUpdates, it::isLocationEnabled, GetrentLocation::openLocationSettings) },
        Location().let { Plugin(it::initPlugin, it::startLocationUpdates, it::stopLocationUpdates, it::isLocationEnabled, Location::openLocationSettings) }
    )

    /**
     * Only the latitude varies, so each fix can be told apart in the sent JSON.
     */
    private fun fix(provider: String, lat: Double) = android.location.Location(provider).apply {
        latitude = lat; longitude = 19.9; time = System.currentTimeMillis()
    }

    @Before
    fun clear() {
        UnityPlayer.messages.clear()
    }

    @Test
    fun startSendsTheCachedFixThenTheStatusAndFollowsLiveFixes() {
        for (plugin in plugins()) {
            UnityPlayer.messages.clear()
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50.0))
            plugin.init(app)
            plugin.start(0)

            // Strips the "LocationPlugin.LocationUpdated(" prefix and the closing parenthesis,
            // leaving the JSON.
            val json = JSONObject(UnityPlayer.messages[0].substringAfter("LocationPlugin.LocationUpdated(").dropLast(1))
            assertEquals(50.0, json.getDouble("latitude"), 0.0)
            assertEquals("gps", json.getString("provider"))
            assertFalse(json.getBoolean("isFromMockProvider"))
            assertEquals("LocationPlugin.StatusUpdated(1)", UnityPlayer.messages[1])
            // start(0) must ask GPS for updates every 1000 ms and 5 m.
            val gps = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).last()
            assertEquals(1000L, gps.intervalMillis)
            assertEquals(5f, gps.minUpdateDistanceMeters, 0f)

            shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.0))
            // The simulated fix is delivered only when queued main-looper work runs.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(UnityPlayer.messages.last().contains("\"latitude\":51"))

            plugin.stop()
            // Message count at stop; a fix after stop must add nothing.
            val sent = UnityPlayer.messages.size
            shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.0))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(sent, UnityPlayer.messages.size)

            // The cached fix is replayed only before the first one is sent.
            plugin.start(1)
            assertEquals("LocationPlugin.StatusUpdated(1)", UnityPlayer.messages.last())
            assertTrue(UnityPlayer.messages.drop(sent).none { it.contains("\"latitude\":50") })
            // start(1) must ask the network provider for a 5000 ms interval.
            assertEquals(5000L, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).last().intervalMillis)
            plugin.stop()
        }
        // A plug-in that has sent nothing yet starts with the device's cached fix, whatever the device sent before.
        for (fresh in plugins()) {
            UnityPlayer.messages.clear()
            // New instances share the manager, which still holds a cached fix, and must send it
            // first.
            fresh.init(app)
            fresh.start(0)
            assertTrue(UnityPlayer.messages[0].startsWith("LocationPlugin.LocationUpdated("))
            fresh.stop()
        }
    }

    @Test
    fun energySaverLeavesGpsAloneAndADisabledDeviceReportsZero() {
        for (plugin in plugins()) {
            UnityPlayer.messages.clear()
            // With location off, start(7) must register no GPS request and a network request of
            // 10000 ms and 50 m, and must report status 0.
            shadowOf(manager).setLocationEnabled(false)
            plugin.init(app)
            plugin.start(7)
            assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
            val network = shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).last()
            assertEquals(10000L, network.intervalMillis)
            assertEquals(50f, network.minUpdateDistanceMeters, 0f)
            assertEquals("LocationPlugin.StatusUpdated(0)", UnityPlayer.messages.last())
            assertFalse(plugin.enabled())
            plugin.stop()
            shadowOf(manager).setLocationEnabled(true)
            // enabled() follows the device setting without a new init.
            assertTrue(plugin.enabled())
        }
    }

    @Test
    fun beforeInitOnlyTheKotlinPluginReportsAStatus() {
        val (java, kotlin) = plugins()
        // Without init, the first plug-in sends nothing and reports disabled; the second sends
        // only status 0.
        java.start(0)
        assertTrue(UnityPlayer.messages.isEmpty())
        assertFalse(java.enabled())
        kotlin.start(0)
        assertEquals(listOf("LocationPlugin.StatusUpdated(0)"), UnityPlayer.messages)
    }

    @Test
    fun openLocationSettingsOpensTheSystemScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (plugin in plugins()) {
            plugin.openSettings(activity)
            // nextStartedActivity pops the recorded intent, so each plug-in's check sees only its
            // own.
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        }
    }
}
