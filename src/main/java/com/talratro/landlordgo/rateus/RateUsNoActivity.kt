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
import com.talratro.landlordgo.core.analytics.AnalyticsManager
import com.talratro.landlordgo.core.audio.AudioPlayer
import com.talratro.landlordgo.core.persistence.Persistence
import com.talratro.landlordgo.databinding.NoScreenBinding
import javax.inject.Inject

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

    private val disposables = j.a.u.a()
    /**
     * Inflates the layout and sets it as the content view on first access, which bindClicks
     * triggers during onCreate.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<NoScreenBinding>(this, R.layout.activity_rate_us_no)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inject dependencies before the activity is created
        g.b.a.a(this)
        super.onCreate(savedInstanceState)
        bindClicks()
    }

    override fun onDestroy() {
        // Runs on every destroy, whichever button closed the screen.
        queueManager.release()
        disposables.e()
        super.onDestroy()
    }

    private fun sendFeedback() {
        analyticsManager.logEvent("send_feedback")
        // Tapping feedback marks the user as rated even if no email is then sent.
        persistence.setRatedUs(true)
        // The chooser opens 200 ms after the tap, and this screen stays open behind it.
        Handler().postDelayed({
            val builder = ShareCompat.IntentBuilder.from(this)
            builder.setType("message/rfc822")
            builder.addEmailTo(" feedback@support.example")
            builder.setChooserTitle("Select email client")
            // For user id 42 the subject reads "LandlordGO feedback 42".
            builder.setSubject("LandlordGO feedback ${persistence.getUserId()}")
            builder.startChooser()
        }, 200)
    }

    private fun bindClicks() {
        // Close and cancel both stop audio and finish without marking the user as rated.
        disposables.b(f.g.c.c.a.a(binding.closeButton).f0(f.g.c.b.a.a).t0 {
            audioPlayer.stop()
            finish()
        })
        disposables.b(f.g.c.c.a.a(binding.cancelButton).f0(f.g.c.b.a.a).t0 {
            audioPlayer.stop()
            finish()
        })
        disposables.b(f.g.c.c.a.a(binding.feedbackButton).f0(f.g.c.b.a.a).t0 {
            audioPlayer.stop()
            sendFeedback()
        })
    }

}
