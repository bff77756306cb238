/*
 * Shows an upgrade card passed in through an intent extra and lets the user either buy it through
 * PortfolioService or dismiss it. On a buy, the reply's balance goes to BalanceRepository and the
 * MotionLayout plays its bought transition. After a delay, the upgrade is pushed to
 * buyUpgradeRelay and the activity finishes with RESULT_OK. Closing or pressing back marks the
 * card model unowned and finishes without setting a result. Buy subscriptions are kept in a
 * CompositeDisposable that onDestroy disposes.
 */
package com.talratro.landlordgo.base.propertycard.upgrades

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.DataBindingUtil

import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.MotionIds
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.databinding.PropertyUpgradeCardBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.model.PropertyUpgrade
import com.talratro.landlordgo.base.portfolio.PortfolioService

import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PropertyUpgradeCardActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    @field:Inject lateinit var service: PortfolioService
    @field:Inject lateinit var balanceRepo: BalanceRepository
    @field:Inject lateinit var audioPlayer: AudioPlayer
    @field:Inject lateinit var screenRelay: Relay<Unit>
    /**
     * The first access calls setContentView, so touching binding.background in onCreate is what
     * inflates the layout; NONE mode fits because the shown accesses all run on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<PropertyUpgradeCardBinding>(this, LayoutIds.property_upgrade_card)
    }
    private val disposables = CompositeDisposable()

    @field:Inject
    lateinit var buyUpgradeRelay: Relay<PropertyUpgrade>

    private fun buyUpgrade() {
        // With no bound model (the extra is missing or of another type), a buy click does nothing.
        val model = binding.model ?: return
        // The request runs on io and results arrive on main, because both handlers touch views and
        // finish the activity.
        service.buyUpgrade(model.venueId, model.upgradeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null balance in the reply leaves the stored balance unchanged.
                it.balance?.let { balance -> balanceRepo.updateBalance(balance) }
                onBuySucceeded(it.upgrade)
            }, ::complain)
            .let { disposables.add(it) }
    }

    /**
     * If the root is not a MotionLayout, nothing happens: no relay event, no result and no finish.
     */
    private fun onBuySucceeded(upgrade: PropertyUpgrade?) {
        (binding.root as? MotionLayout)?.let {
            it.setTransition(MotionIds.upgrade_card_bought)
            it.transitionToEnd()
            // The 400 ms ANIMATION_DELAY lets the bought transition play before the relay fires
            // and the activity closes.
            Handler().postDelayed({
                // The bought upgrade is only forwarded while neither flag is set
                if (!UpgradeCardFlags.isRelayBlocked() && !UpgradeCardFlags.isRelayMuted()) {
                    upgrade?.let { buyUpgradeRelay.accept(it) }
                }
                // The result is set before finishing so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finishAfterTransition()
            }, ANIMATION_DELAY)
        }
    }

    private fun cancelUpgrade() {
        // Puts the upgrade card back into its unbought state before closing
        binding.model?.let {
            // The copy keeps every other field, forces owned to false and carries locked over from
            // the model.
            binding.model = it.copy(
                upgradeCard = it.upgradeCard.copy(
                    upgrade = it.upgradeCard.upgrade
                        .copy(owned = false),
                    locked = it.locked
                )
            )
        }
        finishAfterTransition()
    }

    override fun onBackPressed() {
        cancelUpgrade()
    }

    /**
     * The shown transition is scheduled 500 ms later only while the layout still sits in
     * upgrade_card_start, so a resume after it has moved on does not replay it.
     */
    private fun animateOnResume() {
        (binding.root as? MotionLayout)?.apply {
            if (currentState == MotionIds.upgrade_card_start) {
                Handler()
                    .postDelayed(
                        LayoutResetRunnable(this),
                        ANIMATION_RESET_DELAY
                    )
            }
        }
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener {
            audioPlayer.playClick()
            cancelUpgrade()
        }
        binding.buyUpgradeButton.setOnClickListener {
            audioPlayer.playClick()
            buyUpgrade()
        }
    }

    private fun loadModel() {
        (intent.getSerializableExtra(EXTRA_MODEL) as? PropertyUpgradeCardModel)?.let {
            // Enabled when coins >= price, for example 300 coins against a price of 500 gives
            // disabled. An unknown (null) balance leaves the button enabled.
            binding.buyUpgradeButton.isEnabled =
                balanceRepo.currentBalance()?.let { balance -> balance.coins >= it.price }
                    ?: true
            binding.model = it
        }
    }

    private fun complain(error: Throwable) {
        // The error screen is anchored to upgradeCardRoot with a no-op action.
        showErrorScreen(error, binding.upgradeCardRoot, {}, supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.background.clipToOutline = true
        binding.buyUpgradeButton.isAllCaps = false
        // The model is bound before the listeners, so clicks always see it.
        loadModel()
        bindClickListeners()
    }

    override fun onDestroy() {
        // Disposing drops any in-flight buy callback, so it cannot touch views after destruction.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        animateOnResume()
    }

    /**
     * As a non-inner class, it holds only the layout and not the activity.
     */
    private class LayoutResetRunnable(private val layout: MotionLayout) : Runnable {
        override fun run() {
            layout.setTransition(MotionIds.upgrade_card_shown)
            layout.transitionToEnd()
        }
    }

    companion object Launcher {

        /**
         * This key is shared by createIntent and loadModel, so the two must stay in step.
         */
        private const val EXTRA_MODEL = "model"
        private const val ANIMATION_RESET_DELAY = 500L
        private const val ANIMATION_DELAY = 400L

        /**
         * The model travels as a Serializable extra, matching getSerializableExtra in loadModel.
         */
        fun createIntent(context: Context, model: PropertyUpgradeCardModel): Intent =
            Intent(context, PropertyUpgradeCardActivity::class.java)
                .putExtra(EXTRA_MODEL, model)
    }
}
