/*
 * Shows a rate-the-app popup that belongs to a popup queue. The close button plays a click, tells
 * PopupQueueManager the popup closed and finishes the screen. The rate button plays a click and
 * finishes the screen at once; 200 ms later it opens the app's store page and marks the app as
 * rated. onDestroy also reports the popup closed, and onResume finishes the screen if the store
 * has already been launched.
 */
package com.talratro.landlordgo.rateus

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import co.evravan.getrent.R

import com.jakewharton.rxbinding2.view.clicks
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.databinding.ActivityRateUsBinding

import dagger.android.AndroidInjection

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class RateUsActivity : AppCompatActivity() {

    @Inject lateinit var audioPlayer: AudioPlayer
    @Inject lateinit var queueManager: PopupQueueManager
    @Inject lateinit var persistence: Persistence

    private val disposables = CompositeDisposable()

    /**
     * setContentView runs on first access, which is bindClicks inside onCreate; NONE skips locking
     * because only onCreate touches it.
     */
    private val binding: ActivityRateUsBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityRateUsBinding>(
                this,
                R.layout.activity_rate_us)
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, RateUsActivity::class.java)
        }
    }

    /**
     * Set just before the store intent starts and checked in onResume.
     */
    private var rateLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        bindClicks()
    }

    override fun onDestroy() {
        // Runs on every destroy, whichever button ended the screen.
        queueManager.onPopupClosed()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Returning after the store was opened closes this screen
        if (rateLaunched) {
            ActivityNavigator.closeActivity(this)
        }
    }

    private fun close() {
        audioPlayer.playClick()
        queueManager.onPopupClosed()
        ActivityNavigator.closeActivity(this)
    }

    private fun startExternalIntent(intent: Intent) {
        rateLaunched = true
        // The app counts as rated as soon as the store is opened, whether or not the user leaves a
        // rating.
        persistence.setAppRated(true)
        startActivity(intent)
    }

    private fun bindClicks() {
        disposables.add(binding.closeButton
                .clicks()
                .subscribe { close() })
        disposables.add(binding.rateButton
                .clicks()
                .subscribe { openStore() })
    }

    private fun openStore() {
        audioPlayer.playClick()

        Handler().postDelayed({
            // replace removes every ".debug"; for example a.b.debug becomes a.b, so debug builds
            // open the release listing.
            val packageName = packageName.replace(".debug", "")
            try {
                startExternalIntent(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)))
            } catch (e: ActivityNotFoundException) {
                startExternalIntent(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
            }
        }, 200)

        // Runs before the delayed block, so the screen closes at once and the store opens about
        // 200 ms later.
        ActivityNavigator.closeActivity(this)
    }
}
