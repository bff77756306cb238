/*
 * Drives GoogleSignInBridge.signInWithGoogle under Robolectric and checks two records: what the
 * SignInCallback receives and which messages collect in UnityPlayer.messages under the game object
 * name given to init. setUp empties those messages, builds a fresh activity and removes the
 * framework credential service before init. installPlayServices makes Play services and the store
 * look installed. signIn starts a sign-in and runs the main looper until the callback has answered
 * or ten seconds pass. The tests cover a sign-in whose token carries the client id and the
 * account's email, failures with no services or no account, and a request rejected for an empty
 * client id.
 */
package co.talratro.googlesigninunity

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.util.Base64
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoogleSignInBridgeTest {

    private lateinit var activity: Activity
    /**
     * Each callback call appends one entry, "success" or "failure:" plus the message, so a test
     * can assert that exactly one outcome arrived.
     */
    private val results = mutableListOf<String>()
    private val callback = object : SignInCallback {
        override fun onSuccess() { results += "success" }
        override fun onFailure(errorMessage: String) { results += "failure:$errorMessage" }
    }

    @Before
    fun setUp() {
        // The message list is reached through the class rather than the test instance, so it is
        // emptied before each test.
        UnityPlayer.messages.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // No framework Credential Manager service (as on a device without one), so androidx
        // credentials asks the provider that the manifest names.
        Shadow.extract<ShadowContextImpl>(activity.baseContext).removeSystemService("credential")
        // "Auth" is the prefix that every expected Unity message below starts with.
        GoogleSignInBridge.init(activity, "Auth")
    }

    /** Google Play services and the store as a device has them, signed with Google's certificate. */
    private fun installPlayServices() {
        // Certificate bytes are read from the Play services library by reflection, and both
        // packages installed below are signed with them.
        val known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        val certificate = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(known[0]) as ByteArray
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                @Suppress("DEPRECATION")
                versionCode = 250_000_000
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature(certificate))
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
    }

    private fun signIn(clientId: String) {
        GoogleSignInBridge.signInWithGoogle(clientId, activity, callback, true)
        // Sign-in finishes asynchronously, so the main looper is idled again and again with short
        // sleeps that let background work post back. The loop stops at the first result or after
        // 10,000 ms; a timeout therefore shows up to the callers' asserts as an empty results
        // list.
        val deadline = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aGoogleAccountSignsInAndUnityGetsItsIdToken() {
        installPlayServices()
        // Adds an account of type com.google on the device; the second test shows that without one
        // the sign-in fails even with the services installed.
        AccountManager.get(activity).let { shadowOf(it).addAccount(Account("ann@example.com", "com.google")) }

        signIn("client-1")

        assertEquals(listOf("success"), results)
        val message = UnityPlayer.messages.single()
        assertTrue(message, message.startsWith("Auth.GoogleSignedInSuccess("))
        // The message has the form Auth.GoogleSignedInSuccess(<token>), so the token is the text
        // after the first parenthesis with the closing one dropped.
        val token = message.substringAfter("(").dropLast(1)
        // No log line under TAG may contain the token.
        assertTrue(ShadowLog.getLogsForTag(TAG).none { token in it.msg })
        // The token is a JWT: its middle dot-separated part, URL-safe Base64 decoded, is the
        // claims JSON. Its aud must be the client id passed to signIn and its email the account
        // added above.
        val claims = JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE)))
        assertEquals("client-1", claims.getString("aud"))
        assertEquals("ann@example.com", claims.getString("email"))
    }

    @Test
    fun noPlayServicesOffersTheirInstallAndNoAccountEndsAsAFailure() {
        val failure = "Sign in with google returned no id token!"
        signIn("client-1")
        // With no Play services installed, a dialog is showing and the sign-in still ends in the
        // failure below.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("Auth.GoogleSignedInFailure($failure)"), UnityPlayer.messages)
        assertEquals(listOf("failure:$failure"), results)

        // Both records are cleared so that the second attempt is checked alone. Services are now
        // present but there is no account, and the sign-in fails with the same text.
        results.clear(); UnityPlayer.messages.clear()
        installPlayServices()
        signIn("client-1")
        assertEquals(listOf("Auth.GoogleSignedInFailure($failure)"), UnityPlayer.messages)
    }

    @Test
    fun aRequestThatCannotBeBuiltReportsTheFailure() {
        // An empty client id makes the request fail to build. The builder's own message is passed
        // unchanged to both the callback and Unity.
        signIn("")
        assertEquals(listOf("failure:serverClientId should not be empty"), results)
        assertEquals(listOf("Auth.GoogleSignedInFailure(serverClientId should not be empty)"), UnityPlayer.messages)
    }
}
