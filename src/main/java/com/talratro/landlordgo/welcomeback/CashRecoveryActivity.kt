/*
 * Shows a lost-cash recovery offer passed in through the launch Intent and lets the user either
 * pay coins to recover the cash or close the screen. onCreate binds the close and recover taps and
 * closes the screen when the welcome-back relay fires. onResume loads the CashState extra into the
 * binding. A recover tap subscribes to the rent service's balance stream, and each balance it
 * emits is tracked, stored, sent to the toolbar and animated before the activity finishes. All
 * subscriptions share one CompositeDisposable that is disposed in onDestroy.
 */
package com.talratro.landlordgo.welcomeback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.jakewharton.rxbinding2.view.clicks
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.rent.RentService
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.databinding.CashRecoveryBinding
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Named
import com.jakewharton.rxrelay2.Relay

class CashRecoveryActivity : AppCompatActivity(), ErrorScreenHandler {

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var rentService: RentService

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    @field:Named("welcome_back")
    lateinit var welcomeBackRelay: Relay<Unit>

    @Inject
    lateinit var queueManager: PopupQueueManager

    private val disposables = CompositeDisposable()
    /**
     * Holds this default only until the first onResume, which replaces it with the Intent extra
     * every time the screen resumes.
     */
    private var recoveryModel = CashState()
    /**
     * The first access calls setContentView, so the layout is set the first time
     * bindClickListeners touches the binding during onCreate.
     */
    private val binding: CashRecoveryBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<CashRecoveryBinding>(this, R.layout.activity_cash_recovery)
    }


    /**
     * Runs once per emitted balance, not once per tap. A null costCoins counts as 0.
     */
    private fun observeBalance() {
        disposables.add(rentService.balanceObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balance ->
                val recoveryCashViewModel = binding.cashState
                if (recoveryCashViewModel != null) {
                    analyticsManager.trackCashCollected(recoveryCashViewModel.costCoins ?: 0, recoveryCashViewModel.lostCash, true)
                }
                balanceRepo.updateBalance(balance)
                // Sends the toolbar a cash gain and a coin cost. For example, lostCash 500 and
                // costCoins 20 give ToolbarUpdate(500, -20).
                toolbarUpdateRelay.accept(
                    ToolbarUpdate(
                        binding.cashState?.lostCash ?: 0,
                        -(binding.cashState?.costCoins ?: 0))
                )
                // Chains the two animations, so finish runs only after the coin animation's
                // callback.
                CashCoinsAnimator.playAnimation(
                    binding.recoverButton, binding.cashCoinsAnimation
                ) {
                    CashCoinsAnimator.animateCoins(
                        binding.recoverButton,
                        binding.fakeCash,
                        binding.cashCoinsAnimation
                    ) {
                        finish()
                    }
                }
            }, {
                complain(it)
            })
        )
    }

    private fun bindClickListeners() {
        disposables.add(binding.closeButton.clicks()
            .subscribe {
                audioPlayer.playClick()
                val recoveryCashViewModel = binding.cashState
                if (recoveryCashViewModel != null) {
                    // The false flag marks a close, while the recover path passes true.
                    analyticsManager.trackCashCollected(recoveryCashViewModel.costCoins ?: 0, recoveryCashViewModel.lostCash, false)
                }
                ActivityNavigator.closeActivity(this)
            }
        )

        // One tap recovers; an error's retry binds the button again.
        disposables.add(binding.recoverButton.clicks().take(1)
            .subscribe({
                audioPlayer.playClick()
                // The balance subscription goes into the same disposables, so destroying the
                // activity stops it.
                observeBalance()
            }, {
                complain(it)
            })
        )
    }

    private fun observeWelcomeBack() {
        disposables.add(
            welcomeBackRelay.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ActivityNavigator.closeActivity(this)
                })
    }

    private fun complain(error: Throwable) {
        showErrorScreen(
            error,
            binding.recoveryRoot,
            { bindClickListeners() },
            supportFragmentManager
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the lateinit fields are set before anything
        // reads them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        observeWelcomeBack()
        bindClickListeners()

        setSupportActionBar(binding.toolbar.toolbarView)
        disposables.add(appToolbarHelper.bind(this, binding.toolbar, AppToolbarHelper.ToolbarMode.VIEW_ONLY))
    }

    override fun onDestroy() {
        queueManager.clear()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The non-null cast throws if the extra is missing or is not a CashState.
        recoveryModel = intent.getSerializableExtra(RECOVERY_MODEL) as CashState
        binding.cashState = recoveryModel
    }

    companion object Launcher {
        private const val RECOVERY_MODEL = "recovery_model"

        /**
         * The model goes in under RECOVERY_MODEL and is read back as a Serializable in onResume.
         */
        fun createIntent(context: Context, recoveryCashViewModel: CashState): Intent {
            val intent = Intent(context, CashRecoveryActivity::class.java)
            intent.putExtra(RECOVERY_MODEL, recoveryCashViewModel)
            return intent
        }
    }
}
