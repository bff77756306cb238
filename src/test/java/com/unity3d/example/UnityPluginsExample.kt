/*
 * Calls the app's Android plug-ins in turn on the Unity player activity and prints what each
 * returns. It covers location, stored settings as JSON, device model, keyboard height, performance
 * traces and Google sign-in. Nothing is asserted, so the printed output is the result. Sign-in
 * finishes asynchronously, so the test pumps the main looper until a callback fires or ten seconds
 * pass, then reports the message count.
 */
package com.unity3d.example

import android.app.Activity
import android.location.LocationManager
import android.os.Looper
import co.evravan.getrent.location.GetrentLocation
import co.evravan.getrent.persistence.Persistence
import co.talratro.googlesigninunity.GoogleSignInBridge
import co.talratro.googlesigninunity.SignInCallback
import com.talratro.appbase.CustomUnityPlayerActivity
import com.talratro.appbase.DeviceInfo
import com.talratro.appbase.KeyboardSize
import com.talratro.firebaseappperformance.FirebaseAppPerformance
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Unity's part, run under Robolectric: it calls each plug-in as the game's C# side does through
 * AndroidJavaObject / AndroidJavaClass; the UnityPlayer stand-in prints every UnitySendMessage.
 * Run: mvn -q test -Dtest=UnityPluginsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class UnityPluginsExample {

    @Test
    fun run() {
        val activity: Activity = Robolectric.buildActivity(CustomUnityPlayerActivity::class.java).setup().get()
        // The main looper's shadow is kept so the sign-in wait below can drive it by hand.
        val main = shadowOf(Looper.getMainLooper())

        val location = GetrentLocation()
        location.initPlugin(activity)
        val fix = android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.06; longitude = 19.94 }
        // The last known GPS fix is set before updates start, so the plug-in has a fix to find
        // when they do.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        location.startLocationUpdates(0)
        location.stopLocationUpdates()
        println("isLocationEnabled: " + location.isLocationEnabled())

        println("getAllAsJSON: " + Persistence.getAllAsJSON(activity))
        println("getDeviceModelName: " + DeviceInfo.getDeviceModelName())

        KeyboardSize.init(activity, "KeyboardListener")
        KeyboardSize.listenForWindowSizeChange(activity)
        // Fires a global-layout pass by hand, so the listener registered just above runs before
        // the height is read.
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        println("getKeyboardHeight: " + KeyboardSize.getKeyboardHeight(activity))
        KeyboardSize.stopListeningForWindowSizeChange()

        println("startTrace: " + FirebaseAppPerformance.startTrace("boot", "game_boot"))
        println("stopTrace: " + FirebaseAppPerformance.stopTrace("boot"))
        // Stopping the same trace a second time prints how the plug-in answers for a trace that is
        // no longer running.
        println("stopTrace again: " + FirebaseAppPerformance.stopTrace("boot"))
        println("startHttpMetric: " + FirebaseAppPerformance.startHttpMetric("m", "https://example.test", "GET", 10))
        println("stopHttpMetric: " + FirebaseAppPerformance.stopHttpMetric("m", 200, 200, "text/plain"))

        var done = false
        GoogleSignInBridge.init(activity, "SignIn")
        // Either callback sets done, so the wait below ends on success or failure alike.
        GoogleSignInBridge.signInWithGoogle("client-id", activity, object : SignInCallback {
            override fun onSuccess() { done = true; println("SignInCallback.onSuccess") }
            override fun onFailure(errorMessage: String) { done = true; println("SignInCallback.onFailure: $errorMessage") }
        }, true)
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass runs pending main-thread work and sleeps 10 ms. After 10,000 ms the loop gives
        // up even without a callback.
        while (!done && System.currentTimeMillis() < deadline) { main.idle(); Thread.sleep(10) }
        println("UnitySendMessage received ${UnityPlayer.messages.size} messages")
    }
}
