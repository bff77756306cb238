/*
 * Shows an ownership certificate received through the launching intent. It tints the certificate
 * background and binds the model again with the avatar each time the profile stream emits one.
 * Subscriptions for the avatar and the portfolio button share one CompositeDisposable, which is
 * disposed in onDestroy. The portfolio button plays a click and finishes with result code 2. Close
 * and back finish without setting a result.
 */
package com.talratro.landlordgo.base.ownershipcert

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.jakewharton.rxbinding2.view.clicks
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.databinding.OwnershipCertBinding
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.profile.ProfileRepository
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable

class OwnershipCertActivity : DaggerAppCompatActivity() {
    companion object {

        /**
         * The extra key is the model's class name, which bindOwnershipData reads back via
         * OwnershipCert, so both must name that exact class.
         */
        fun createIntent(context: Context, model: OwnershipCert): Intent {
            return Intent(context, OwnershipCertActivity::class.java).apply {
                putExtra(model.javaClass.name, model)
            }
        }
    }

    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var tracker: AnalyticsManager
    @Inject
    lateinit var profileRepo: ProfileRepository

    private val disposables = CompositeDisposable()
    /**
     * Inflates and sets the layout on first access; NONE skips locking, as only main-thread
     * lifecycle and click code touches it.
     */
    private val binding: OwnershipCertBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<OwnershipCertBinding>(this, LayoutIds.activityOwnershipCert)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindOwnershipData()
        releaseAudio()
        setupClickListeners()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Code 2 lets the caller tell a portfolio tap apart from close or back, which leave the
     * default result.
     */
    private fun finishWithResult() {
        setResult(2)
        ActivityNavigator.closeActivity(this)
    }

    private fun releaseAudio() {
        audioPlayer.stop()
        audioPlayer.release()
    }

    private fun bindOwnershipData() {

        (intent.getSerializableExtra(OwnershipCert::class.java.name) as? OwnershipCert)?.let { cert ->

            cert.backgroundColor?.let {
                // mutate keeps the colour change from reaching other views that share this
                // drawable's state; parseColor throws IllegalArgumentException for a string it
                // cannot parse.
                binding.background.background.mutate().let { drawable ->
                    if (drawable is GradientDrawable) drawable.setColor(Color.parseColor(it))
                }
            }

            val disposable = profileRepo.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each emitted avatar yields a fresh copy of the certificate, so the intent's
                    // original is never altered and the latest emission wins.
                    binding.setModel(
                        cert.copy(avatar = it)
                    )
                }, IgnoreErrors)

            disposables.add(disposable)
        }
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener { ActivityNavigator.closeActivity(this) }
        val disposable = binding.portfolioButton.clicks()
            .subscribe {
                audioPlayer.playClick()
                finishWithResult()
            }
        // Kept with the avatar subscription so both end together in onDestroy.
        disposables.add(disposable)
    }

    // Errors from the avatar stream are ignored.
    private object IgnoreErrors : Consumer<Throwable> {
        override fun accept(e: Throwable) {
        }
    }
}
