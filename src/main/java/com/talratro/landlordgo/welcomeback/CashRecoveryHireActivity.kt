/*
 * Shows how much cash a player lost and offers to hire an assistant. It reads the lost amount from
 * the launching intent and fills two hire states with config and rent-extension data. onCreate
 * injects dependencies and binds the toolbar, the buttons and a welcome-back relay. onResume
 * resets both states and reloads them off the main thread, applying the results on the main
 * thread. All subscriptions share one CompositeDisposable, which onDestroy disposes after clearing
 * the popup queue.
 */
package com.talratro.landlordgo.welcomeback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.jakewharton.rxbinding2.view.clicks
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.dashboard.HireActivity
import com.talratro.landlordgo.dashboard.HireState
import com.talratro.landlordgo.databinding.CashRecoveryHireBinding
import dagger.android.AndroidInjection
import com.talratro.landlordgo.base.profile.PlayerName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Named
import com.jakewharton.rxrelay2.Relay

class CashRecoveryHireActivity : AppCompatActivity(), ErrorScreenHandler {
    companion object {
        /**
         * Stores the amount under the same "lost_cash" key that bindAndObserveRent reads; an
         * intent built without it shows 0.
         */
        fun createIntent(context: Context, lostCash: Long): Intent =
            Intent(context, CashRecoveryHireActivity::class.java).apply {
                putExtra("lost_cash", lostCash)
            }
    }

    @Inject
    lateinit var configManager: ConfigManager

    @Inject
    lateinit var portfolioService: Portfolio2Service

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper

    @Inject
    @field:Named("welcome_back")
    lateinit var welcomeBackRelay: Relay<Unit>

    @Inject
    lateinit var queueManager: PopupQueueManager

    /**
     * setContentView runs on first access, which is in setupToolbar during onCreate; NONE skips
     * locking, and every shown access runs on the main thread.
     */
    private val binding: CashRecoveryHireBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<CashRecoveryHireBinding>(
            this,
            R.layout.activity_cash_recovery_hire
        )
    }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the @Inject fields are set before the
        // superclass restores any state that could use them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        observeWelcomeBack()
        setupToolbar()
    }

    override fun onDestroy() {
        // Queued popups are cleared first, then every subscription this screen added is disposed.
        queueManager.clear()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen resets both states and fetches fresh
        // config and rent extensions.
        bindAndObserveRent()
        observeRentChanges()
    }

    private fun setupToolbar() {
        disposables.add(
            appToolbarHelper.bind(
                this,
                binding.toolbar,
                AppToolbarHelper.ToolbarMode.VIEW_ONLY
            )
        )
        disposables.add(binding.closeButton.clicks().subscribe {
            audioPlayer.playClick()
            ActivityNavigator.closeActivity(this)
        })
        // Unlike the close button, errors from this click stream go to complain, which shows the
        // error screen.
        disposables.add(binding.backgroundProfit.hireAssistantButton.clicks().subscribe({
            audioPlayer.playClick()
            openHire()
        }, ::complain))
    }

    private fun openHire() {
        // An IllegalStateException while building or starting the hire intent leaves the user on
        // this screen with no message.
        try {
            startActivity(HireActivity.newIntent(this))
        } catch (ex: IllegalStateException) {
            // Ignored
        }
    }

    private fun bindAndObserveRent() {
        // Both states start from only the current player name; the two loads fill in the rest.
        binding.hireState = HireState(PlayerName.current())
        binding.recoveryHireState = HireState(PlayerName.current())

        // Example: an intent with lost_cash 1500 shows 1500 formatted by AmountFormatter; without
        // the extra, 0 is formatted.
        binding.lostCash = AmountFormatter.format(intent.getLongExtra("lost_cash", 0L))
        // zip waits for both the config and the rent extensions; if either fails, complain runs
        // and no field is updated.
        disposables.add(
            Singles.zip(configManager.getConfig(), portfolioService.getRentExtensions())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (config, extensions) ->
                    binding.hireState?.let {
                        // copy keeps the player name and replaces only the three loaded fields;
                        // let skips the update if the state is null.
                        binding.hireState = it.copy(
                            rentExtensions = config.rentExtensions,
                            current = extensions.current,
                            nextExtension = extensions.next
                        )
                    }
                }, ::complain)
        )
    }

    private fun observeWelcomeBack() {
        disposables.add(
            welcomeBackRelay
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Any emission on the welcome-back relay closes this screen, after first
                    // switching to the main thread.
                    ActivityNavigator.closeActivity(this)
                }
        )
    }

    /**
     * Same load as bindAndObserveRent, but it writes recoveryHireState, so the two bound states
     * are filled by separate requests.
     */
    private fun observeRentChanges() {
        disposables.add(
            Singles.zip(configManager.getConfig(), portfolioService.getRentExtensions())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (config, extensions) ->
                    binding.recoveryHireState?.let {
                        binding.recoveryHireState = it.copy(
                            rentExtensions = config.rentExtensions,
                            current = extensions.current,
                            nextExtension = extensions.next
                        )
                    }
                }, ::complain)
        )
    }

    /**
     * The error screen is placed in recoveryHireRoot through supportFragmentManager.
     */
    private fun complain(error: Throwable) {
        // A retry reloads both states, as a return to the screen does.
        showErrorScreen(error, binding.recoveryHireRoot, { bindAndObserveRent(); observeRentChanges() }, supportFragmentManager)
    }
}
