/*
 * Runs ArActivity under Robolectric in three cases: camera permission refused, AR unavailable, and
 * a venue near the player. The first test checks that the screen asks for the camera and finishes
 * when refused. The second checks that both a declined AR services install and a device without an
 * AR camera end in the not-supported toast. The third finds a venue's marker among the screen's
 * private anchors by reflection, hands it to the private showBuyProperty, and waits for the
 * property card to show its buy section.
 */
package com.talratro.landlordgo.base.ar

import android.Manifest
import android.view.View
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.standInKrakow
import com.talratro.landlordgo.base.map.MapMarker
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.talratro.landlordgo.base.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ArActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withoutTheCameraPermissionTheScreenAsksForItAndClosesWhenRefused() {
        val screen = Robolectric.buildActivity(ArActivity::class.java, ArActivity.newIntent(app)).setup().get()
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        // The result handler is called directly with a denial, as when the user refuses.
        screen.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aDeclinedInstallAndADeviceWithoutAnArCameraEachShowNotSupported() {
        // The camera is granted so the screen gets past the permission request to the AR
        // availability check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val notSupported = app.getString(R.string.base_ar_not_supported)
        val controller = Robolectric.buildActivity(ArActivity::class.java, ArActivity.newIntent(app)).setup()
        // The first check asks for the AR services to be installed.
        ShadowLooper.idleMainLooper()
        assertNull(ShadowToast.getLatestToast())
        // A second resume runs the check again, and this time it ends in the not-supported toast.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(notSupported, ShadowToast.getTextOfLatestToast())

        // The toast is cleared so the next assert can only see a toast from the second case.
        ShadowToast.reset()
        // With the AR services package present, the install is no longer asked for, yet the toast
        // still follows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.ar.core" })
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(notSupported, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMarkersIncludeAVenueNearThePlayerAndItsTapOpensTheCardToBuy() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Grants location and sets a last fix so the screen has nearby venues to place.
        standInKrakow()
        val screen = Robolectric.buildActivity(ArActivity::class.java, ArActivity.newIntent(app)).setup().get()
        val anchors = ArActivity::class.java.getDeclaredField("anchors").apply { isAccessible = true }
        // anchors is private and can still be null while venues load, hence the nullable cast in
        // the wait.
        awaitMain { (anchors.get(screen) as List<*>?)?.isNotEmpty() == true }
        // Each anchor's private marker field holds a property marker; the venue under test is
        // picked by its name.
        val marker = (anchors.get(screen) as List<*>).map { anchor ->
            anchor!!.javaClass.getDeclaredField("marker").apply { isAccessible = true }.get(anchor) as MapMarker.PropertyMarker
        }.first { it.property.name == "Corner Bakery" }

        // The drawing thread's hit test hands a tapped marker on; the device stand-in draws no frames.
        ArActivity::class.java.getDeclaredMethod("showBuyProperty", MapMarker.PropertyMarker::class.java)
            .apply { isAccessible = true }.invoke(screen, marker)
        // The card is found under a fragment tag equal to its class name, and the test waits until
        // its buy section is visible.
        awaitMain {
            screen.supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name)?.view
                ?.findViewById<View>(R.id.buy_section)?.visibility == View.VISIBLE
        }
    }
}
