/*
 * Receives Firebase Cloud Messaging events: new tokens go to PushManager for registration, and
 * incoming messages become local notifications that open SplashActivity. onMessageReceived takes
 * title and body from the message's notification payload or, when that is absent, from its data
 * map, then hands them to showNotification. showNotification posts the rest of the work to a
 * Handler. That work checks the user's notification setting, builds and shows the notification,
 * and then signals the portfolio_change relay whether or not anything was shown. The latest
 * message id is passed between these steps through a field, and a counter gives each notification
 * its own id.
 */
package com.talratro.landlordgo.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Handler

import androidx.core.app.NotificationCompat

import co.evravan.getrent.R

import common.android.app.context.ContextProvider
import com.jakewharton.rxrelay2.Relay
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.appsettings.AppSettingsStore
import com.talratro.landlordgo.splash.SplashActivity

import dagger.android.AndroidInjection

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject
import javax.inject.Named

@Suppress("MemberVisibilityCanBePrivate")
class CustomFirebaseMessagingService : FirebaseMessagingService() {

    @Inject lateinit var pushManager: PushManager
    @Inject lateinit var settingsStore: AppSettingsStore
    /**
     * Receives Unit once for every message that reaches showNotification, so listeners can reload
     * portfolio data.
     */
    @Inject @field:Named("portfolio_change") lateinit var portfolioChange: Relay<Unit>
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var contextRepo: ContextProvider

    private val disposables = CompositeDisposable()

    /**
     * Starts at 0, so the first notification gets id 1; it starts again at 0 whenever the service
     * is created anew.
     */
    private val notificationIdCounter = AtomicInteger()

    /**
     * Written by onMessageReceived and read once by showNotification before it posts its work.
     */
    private var notificationId: String? = null

    /**
     * Handler() binds to the looper of the thread that constructs the service, and the posted
     * notification work runs there.
     */
    private val handler = Handler()

    override fun onCreate() {
        // Injection comes before super.onCreate so the lateinit fields are set before any callback
        // uses them.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onDestroy() {
        // Stops any token registration still in flight, so its success or error is no longer
        // reported.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Counts every received message, including ones that end up showing nothing.
        analyticsManager.trackNotificationReceived("c3elb0")
        val notification = message.notification
        val data = message.data
        // Stored before showNotification so that the posted work can put this id into the intent.
        notificationId = message.messageId
        if (notification != null) {
            val title = notification.title
            val body = notification.body
            // A message missing either title or body shows nothing and does not signal
            // portfolioChange.
            if (title != null && body != null) {
                showNotification(title, body, data["rg_action"])
            }
        } else {
            // Possibly data message
            val title = data["title"]
            val body = data["text"]
            if (title != null && body != null) {
                showNotification(title, body, data["rg_action"])
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        registerToken(token)
    }

    /**
     * Registration success is ignored and failures go to ErrorHandler.handle.
     */
    private fun registerToken(token: String) {
        disposables.add(pushManager.registerToken(token).subscribe(NoOpAction, ErrorLogger))
    }

    private fun showNotification(title: String, body: String, action: String?) {
        // The message's id is read now: a later message changes notificationId before this posts.
        val messageId = notificationId
        // Everything in this block runs later on the handler's thread, so the setting is read when
        // the notification is shown, not when the message arrives.
        handler.post {
            // When notifications are off nothing is shown, but the relay below still fires.
            if (settingsStore.get().notificationsEnabled) {
                val intent = Intent(this, SplashActivity::class.java)
                // CLEAR_TOP removes activities above an existing SplashActivity in the task
                // instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("notification_message", body)
                intent.putExtra("notification_id", messageId)
                intent.putExtra("notification_title", title)
                // rg_action is added only when the message carried one; otherwise the extra is
                // simply absent.
                action?.let {
                    intent.putExtra("rg_action", it)
                }
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once. Its own request code
                // keeps each notification's extras from being replaced by another's.
                val id = nextNotificationId()
                val pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)

                // as? yields null instead of throwing, and then no notification is posted.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

                if (notificationManager != null) {
                    // From Android O a notification needs a channel; calling
                    // createNotificationChannel again with the same id does not add a duplicate.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        val channelId = "get_rent"
                        val channel = NotificationChannel(channelId,
                                contextRepo.currentContext()?.let {
                                    LocalisationManager.getString(it, R.string.app_name)
                                },
                                NotificationManager.IMPORTANCE_DEFAULT)
                        notificationManager.createNotificationChannel(channel)
                        notificationBuilder.setChannelId(channelId)

                    }

                    notificationManager.notify(id /* ID of notification */,
                            notificationBuilder.build())
                }
            }

            // Notify listeners that the portfolio may have changed
            portfolioChange.accept(Unit)
        }
    }

    /**
     * incrementAndGet makes each call return a distinct value, even when called from several
     * threads.
     */
    fun nextNotificationId() = notificationIdCounter.incrementAndGet()

    private object NoOpAction : Action {
        override fun run() {
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) = ErrorHandler.handle(throwable)
    }

}
