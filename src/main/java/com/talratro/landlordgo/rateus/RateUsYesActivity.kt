/*
 * Shows the positive rate-us screen, where the player taps one of five stars. onCreate injects
 * dependencies, binds the clicks and starts a timed star animation on a shared Handler. Stars one
 * to three finish this screen and queue RateUsNoActivity in the PopupQueueManager after 200 ms.
 * Stars four and five mark the app rated and, after 200 ms, open the store listing, setting
 * finishOnResume so that onResume finishes this activity on the next resume. onDestroy reports the
 * popup closed and disposes the click subscriptions.
 */
package com.talratro.landlordgo.rateus

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.core.animation.ViewAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.databinding.YesScreenBinding
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.AndroidInjection
import com.jakewharton.rxbinding2.view.clicks

class RateUsYesActivity : AppCompatActivity() {

    companion object IntentFactory {
        fun createIntent(context: Context) = Intent(context, RateUsYesActivity::class.java)
    }

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var persistence: Persistence

    @Inject
    lateinit var queueManager: PopupQueueManager

    // Set once the store was opened, so returning closes this screen
    private var finishOnResume = false
    private val disposables = CompositeDisposable()
    /**
     * setContentView is deferred until bindClicks first reads binding, after super.onCreate.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<YesScreenBinding>(this, R.layout.activity_rate_us_yes)
    }
    /**
     * One Handler created with the activity carries every animation task posted from animateStars.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inject dependencies before the activity is created
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        bindClicks()
        animateStars()
    }

    override fun onDestroy() {
        queueManager.onPopupClosed()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // A resume only finishes the screen once openStore has set the flag; the first resume
        // after onCreate leaves it open.
        if (finishOnResume) {
            finish()
        }
    }

    private fun animateStars() {
        // delay starts at 3 and rises by one per star, so the fade-ins run at 300, 400, 500, 600
        // and 700 ms.
        var delay = 3

        val stars = listOf(
            binding.star1Image,
            binding.star2Image,
            binding.star3Image,
            binding.star4Image,
            binding.star5Image
        )

        stars.forEach { star ->

            handler.postDelayed({
                star.visibility = View.VISIBLE
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.interpolator = DecelerateInterpolator()
                // The fade-in lasts 100 ms, and fillAfter keeps the star fully opaque afterwards.
                anim.duration = 100
                anim.fillAfter = true
                star.startAnimation(anim)
            }, delay.toLong() * 100)
            // The increment comes after the post, so each star appears 100 ms after the previous
            // one.
            delay++

            handler.postDelayed({
                // The pulse uses a fixed 800 ms for every star, so all five pulse together.
                ViewAnimator.pulse(star, 1.1f)
            }, 800)

            // At 1200 ms every star fades and shrinks at once over 400 ms.
            handler.postDelayed({
                val anim = AnimationSet(false)
                anim.interpolator = DecelerateInterpolator()
                anim.duration = 400
                anim.fillAfter = true
                anim.addAnimation(AlphaAnimation(1.0f, 0.0f))
                // Width and height are read when the task runs, after layout, so the absolute
                // pixel pivot is the star's centre.
                val centerX = star.width / 2f
                val centerY = star.height / 2f
                anim.addAnimation(ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, centerX, centerY))
                star.startAnimation(anim)
            }, 1200)

            handler.postDelayed({
                // 1600 ms is when the 1200 ms start plus the 400 ms shrink ends, so the star
                // leaves the layout once it is invisible.
                star.visibility = View.GONE
            }, 1600)

        }
    }

    private fun bindClicks() {
        disposables.add(binding.closeButton.clicks().subscribe {
            audioPlayer.stop()
            finish()
        })
        // Ratings of one to three stars lead to the feedback screen.
        disposables.add(binding.star1Btn.clicks().subscribe {
            openNoScreen()
        })
        disposables.add(binding.star2Btn.clicks().subscribe {
            openNoScreen()
        })
        disposables.add(binding.star3Btn.clicks().subscribe {
            openNoScreen()
        })
        disposables.add(binding.star4Btn.clicks().subscribe {
            // Ratings of four or five stars lead to the store.
            openStore()
        })
        disposables.add(binding.star5Btn.clicks().subscribe {
            openStore()
        })
    }

    private fun openNoScreen() {
        launchAndFinish(RateUsNoActivity.createIntent(this))
    }

    private fun launchAndFinish(activityIntent: Intent) {
        audioPlayer.stop()
        // The activity finishes first, and the queue receives the next screen under the RATE_US
        // key 200 ms later.
        finish()
        Handler().postDelayed({
            queueManager.add(activityIntent, "RATE_US")
        }, 200)
    }

    private fun openStore() {
        audioPlayer.stop()
        // The rated flag is saved before the store is launched, so it is set even if no store page
        // opens.
        persistence.setAppRated(true)
        finish()
        Handler().postDelayed({
            // The store listing uses the package name without the debug suffix
            val storePackage = packageName.replace(".debug", "")
            try {
                // The flag is set before startActivity, so returning from the store triggers
                // finish in onResume.
                finishOnResume = true
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$storePackage")))
            } catch (anfe: ActivityNotFoundException) {
                // If no app handles the market scheme, the same listing is opened as a web page
                // instead.
                finishOnResume = true
                startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$storePackage"))
                )
            }
        }, 200)
    }

}
