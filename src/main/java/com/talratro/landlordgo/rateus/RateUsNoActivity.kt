/*
 * Shows the negative rate-us screen, where close and cancel just stop audio and finish, and
 * feedback opens an email composer. onCreate injects dependencies and then subscribes all three
 * button clicks into one CompositeDisposable. The feedback path logs an analytics event and stores
 * the rated flag. It then opens an email chooser 200 ms later, leaving the screen open underneath.
 * onDestroy tells the popup queue this popup closed and then disposes the click subscriptions.
 */
package com.talratro.landlordgo.rateus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.databinding.NoScreenBinding
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.AndroidInjection
import com.jakewharton.rxbinding2.view.clicks

class RateUsNoActivity : AppCompatActivity() {

    companion object IntentFactory {
        fun createIntent(context: Context) = Intent(context, RateUsNoActivity::class.java)
    }

    @Inject
    lateinit var persistence: Persistence

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var queueManager: PopupQueueManager

    private val disposables = CompositeDisposable()
    /**
     * setContentView runs on first access, so the layout is inflated the first time bindClicks
     * reads binding after super.onCreate; NONE skips locking because that happens on the main
     * thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<NoScreenBinding>(this, R.layout.activity_rate_us_no)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inject dependencies before the activity is created
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        bindClicks()
    }

    override fun onDestroy() {
        // onDestroy runs however the screen closes, including finish from the buttons, so the
        // queue is told once per destroyed instance.
        queueManager.onPopupClosed()
        disposables.dispose()
        super.onDestroy()
    }

    private fun sendFeedback() {
        analyticsManager.logEvent("send_feedback")
        // Sending feedback counts as rating the app, the same flag the store path in
        // RateUsYesActivity sets.
        persistence.setAppRated(true)
        // The chooser starts 200 ms after the click on a Handler bound to the calling thread's
        // looper, which is the main thread for click callbacks.
        Handler().postDelayed({
            val builder = ShareCompat.IntentBuilder.from(this)
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            builder.setType("message/rfc822")
            builder.addEmailTo("feedback@support.example")
            builder.setChooserTitle("Select email client")
            // playerId is read when the delayed task runs, not when the button was clicked.
            builder.setSubject("LandlordGO feedback ${persistence.playerId}")
            builder.startChooser()
        }, 200)
    }

    private fun bindClicks() {
        // Close and cancel behave identically: stop audio, then finish.
        disposables.add(binding.closeButton.clicks().subscribe {
            audioPlayer.stop()
            finish()
        })
        disposables.add(binding.cancelButton.clicks().subscribe {
            audioPlayer.stop()
            finish()
        })
        // Unlike the other buttons this one does not finish, so the screen stays behind the
        // chooser.
        disposables.add(binding.feedbackButton.clicks().subscribe {
            audioPlayer.stop()
            sendFeedback()
        })
    }

}
