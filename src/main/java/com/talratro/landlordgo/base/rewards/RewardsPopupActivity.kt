/*
 * Shows a reward popup built from a model carried in the launch intent and lets the user claim it
 * once. A claim pushes a cash or coins update onto the toolbar relay and runs the matching
 * animation from the button to the toolbar balance. When that animation ends, it plays the claim
 * sound and closes; other rewards close at once. The toolbar binding's subscription sits in a
 * disposable container cleared on destroy, which also reports the close to the popup queue. Start
 * it through createIntent so the model extra is present.
 */
package com.talratro.landlordgo.base.rewards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.databinding.RewardsPopupBinding
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay

class RewardsPopupActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var queueManager: PopupQueueManager

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    /**
     * The first access inflates the layout and sets it as the content view, so nothing may touch
     * it before onCreate.
     */
    private val binding: RewardsPopupBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<RewardsPopupBinding>(this, LayoutIds.rewardsPopup)
    }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the extra is missing or of another type, as when the intent was not
        // built by createIntent.
        val model = intent.getSerializableExtra(KEY_MODEL) as RewardPopupModel
        binding.setModel(model)

        disposables.add(appToolbarHelper.bind(this, binding.appToolbar, AppToolbarHelper.ToolbarMode.VIEW_ONLY))

        // Clip the image to our rounded background
        binding.background.clipToOutline = true

        // A claim is taken once: the button is off from the first tap.
        binding.claimButton.setOnClickListener { it.isEnabled = false; onClaimClicked(model) }
    }

    override fun onDestroy() {
        // Reported before disposal on every destroy, so closes not caused by a claim reach the
        // queue too.
        queueManager.onPopupClosed()
        disposables.dispose()
        super.onDestroy()
    }

    private fun onClaimClicked(model: RewardPopupModel) {
        // Cash is checked before coins; a model that is neither closes with no balance update or
        // animation.
        if (model.isCash) {
            toolbarUpdateRelay.accept(ToolbarUpdate(cash = model.amount))
            CashCoinsAnimator.animateCash(
                binding.claimButton,
                binding.appToolbar.balanceCash,
                binding.rewardCashCoinsAnimation
            ) {
                dismissPopup()
            }
        } else
            if (model.isCoins) {
                toolbarUpdateRelay.accept(ToolbarUpdate(coins = model.amount.toInt()))
                CashCoinsAnimator.animateCoins(
                    binding.claimButton,
                    binding.appToolbar.balanceCoins,
                    binding.rewardCashCoinsAnimation
                ) {
                    dismissPopup()
                }
            } else {
                dismissPopup()
            }
    }

    private fun dismissPopup() {
        audioPlayer.playClaimSound()
        ActivityNavigator.closeActivity(this)
    }

    companion object {

        private const val KEY_MODEL = "model"

        fun createIntent(context: Context, model: RewardPopupModel): Intent {
            val intent = Intent(context, RewardsPopupActivity::class.java)
            intent.putExtra(KEY_MODEL, model)
            return intent
        }
    }
}
