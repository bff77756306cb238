/*
 * Checks that the push service hands a new token to the game server and turns incoming messages
 * into notifications that open the splash screen. Three messages go through onMessageReceived. The
 * first has a notification payload and an action in its data. The second carries its title and
 * text only in its data. The third has a title but no text, and must produce no notification.
 * After the main looper runs, the test reads the posted notifications from the notification
 * manager's shadow and unpacks each content intent.
 */
package com.talratro.landlordgo.push

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.splash.SplashActivity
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
class CustomFirebaseMessagingServiceTest {

    @Test
    fun aNewTokenIsRegisteredAndEachMessageIsANotificationThatOpensTheAppWithItsOwnExtras() {
        val server = gameServer()
        val service = Robolectric.buildService(CustomFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        // Runs work queued on the main thread, so the token has reached the server before the
        // check.
        ShadowLooper.idleMainLooper()
        assertTrue("token-1" in server.pushTokens)

        service.onMessageReceived(RemoteMessage("m1", mapOf("rg_action" to "open_bank"), RemoteMessage.Notification("Rent", "Your rent is ready")))
        service.onMessageReceived(RemoteMessage("m2", mapOf("title" to "Offer", "text" to "Ann wants your mill"), null))
        // m3 has no text in either payload and is expected to be dropped, which is why only two
        // notifications follow.
        service.onMessageReceived(RemoteMessage("m3", mapOf("title" to "No text"), null))
        ShadowLooper.idleMainLooper()

        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // single() also fails if the service created more than one channel.
        assertEquals("get_rent", manager.notificationChannels.single().id)
        val opened = manager.allNotifications.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(listOf(SplashActivity::class.java.name, SplashActivity::class.java.name), opened.map { it.component!!.className })
        assertEquals(listOf("m1", "m2"), opened.map { it.getStringExtra("notification_id") })
        // The message comes from the notification body for m1 and from the data "text" key for m2,
        // so both sources are checked.
        assertEquals(listOf("Your rent is ready", "Ann wants your mill"), opened.map { it.getStringExtra("notification_message") })
        assertEquals("open_bank", opened[0].getStringExtra("rg_action"))
    }
}
