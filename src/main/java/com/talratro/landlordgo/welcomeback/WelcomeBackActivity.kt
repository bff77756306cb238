/*
 * Shows the rent earned while the player was away and lets them collect it or watch a rewarded ad
 * to double it. After collecting, it queues a cash-recovery popup and closes. onCreate emits on
 * the welcome-back relay, starts watching errors, starts ad loading and wires the buttons. Each
 * onResume re-registers with the ads manager, refreshes the shown rent and restarts the ad
 * timeout. The flags adShowing, wasPaused, welcomeShown and rewardAdReady are shared by the
 * lifecycle methods, button handlers and ad listener. Subscriptions live in one
 * CompositeDisposable, which onDestroy clears along with pending handler callbacks.
 */
package com.talratro.landlordgo.welcomeback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.ads.AdsManager
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreen
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.events.EventsRepository
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import com.talratro.landlordgo.base.rent.RentService
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.databinding.WelcomeBackBinding
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import dagger.android.support.DaggerAppCompatActivity

class WelcomeBackActivity : DaggerAppCompatActivity(), ErrorScreenHandler {
  @set:Inject
  lateinit var eventsRepo: EventsRepository

  @set:Inject
  lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

  @set:Inject
  lateinit var analyticsManager: AnalyticsManager

  @set:Inject
  lateinit var audioPlayer: AudioPlayer

  @set:Inject
  lateinit var adsManager: AdsManager

  @set:Inject
  lateinit var remoteConfig: RemoteConfig

  @set:Inject
  @setparam:Named("welcome_back")
  lateinit var welcomeBackRelay: Relay<Unit>

  @set:Inject
  lateinit var errorRelay: Relay<ErrorScreen>

  @set:Inject
  lateinit var queueManager: PopupQueueManager

  @set:Inject
  lateinit var balanceRepo: BalanceRepository

  @set:Inject
  lateinit var rentService: RentService

  @set:Inject
  lateinit var appToolbarHelper: AppToolbarHelper

  /**
   * Inflates the layout on first access, which happens synchronously in setupButtons during
   * onCreate; NONE is used because it is only touched on the main thread.
   */
  private val binding by lazy(LazyThreadSafetyMode.NONE) { DataBindingUtil.setContentView<WelcomeBackBinding>(this, R.layout.activity_welcome_back) }
  /**
   * Must be put in the intent by createIntent; a missing extra makes the cast throw on first
   * access.
   */
  private val model by lazy(LazyThreadSafetyMode.NONE) { intent.getSerializableExtra(EXTRA_MODEL) as WelcomeBackModel }
  private val disposables = CompositeDisposable()
  private val handler = Handler()

  /**
   * Cached ad id, cleared once an ad is shown so the next request fetches a fresh one through
   * getAdIdSource.
   */
  private var adId: String? = null

  /**
   * Set when the ad listener reports a start, or on the no-ad reward path; cleared if showing the
   * reward ad fails.
   */
  private var adShowing = false
  /**
   * Stays true after the first pause, so later resumes may reload rent from the server.
   */
  private var wasPaused = false
  /**
   * Makes refreshWelcomeRent double the profit only once after an ad.
   */
  private var welcomeShown = false
  private var cashState: CashState = CashState()
  /**
   * Becomes false when the ad timeout passes with no ad available; the ad button then grants the
   * reward without the listener flow.
   */
  private var rewardAdReady = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    welcomeBackRelay.accept(Unit)
    observeErrors()
    loadAds()
    setupButtons()
  }

  override fun onDestroy() {
    // Removing pending callbacks first stops a delayed showRecoveryPopupFor or loading reset from
    // running against the destroyed view.
    handler.removeCallbacksAndMessages(null)
    queueManager.clear()
    disposables.clear()
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()

    wasPaused = true
    // Paired with register in onResume, so ad callbacks only arrive while this screen is in front.
    adsManager.unregister(this)
  }

  override fun onResume() {
    super.onResume()

    adsManager.register(this)
    // Cleared by either branch of refreshWelcomeRent or by complain on error.
    binding.loading = true
    refreshWelcomeRent()
    scheduleRemoteConfigTimer()
  }

  private fun loadAds() {
    adsManager.load()
    fetchAdId()
    disposables.add(adsManager.isAvailable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ isAvailable ->
          binding.adAvailable = isAvailable
        }, Throwable::printStackTrace))
  }

  private fun observeErrors() {
    disposables.add(errorRelay
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ error ->
          if (error == ErrorScreen.MAINTENANCE) {
            ActivityNavigator.closeActivity(this)
          }
        }))
  }

  private fun refreshWelcomeRent() {
    // Coming back from the background without an ad shown: reload the rent from the server
    if (wasPaused && !adShowing) {
      // The first resume shows the intent model (wasPaused is false). After a plain trip to the
      // background, fresh rent is loaded. After an ad, the else branch doubles it once.
      disposables.add(rentService.welcomeRent()
          .map { welcomeRent -> WelcomeBackModel(welcomeRent) }
          .applySchedulers()
          .subscribe({ model ->
            binding.model = model
            binding.loading = false
          }, ::complain))
    } else {
      // The first time after an ad started, the shown model gets the doubled profit
      binding.model = if (!welcomeShown && adShowing) {
        welcomeShown = true
        binding.model?.withDoubleProfit()
      } else {
        model
      }
      binding.loading = false
    }
  }

  private fun setupButtons() {
    disposables.add(appToolbarHelper.bind(this, binding.toolbar, AppToolbarHelper.ToolbarMode.VIEW_ONLY))

    val closeObservable = binding.closeButton.clicks()
    disposables.add(closeObservable.subscribe {
      audioPlayer.playClick()
      ActivityNavigator.closeActivity(this)
    })

    val adObservable = binding.adButton.clicks()
    disposables.add(adObservable.subscribe({
      audioPlayer.playClick()
      // With an ad ready, the listener drives the reward. Otherwise the profit is doubled at once,
      // and watchAdForReward runs directly.
      if (rewardAdReady) {
        showAd()
      } else {
        adShowing = true
        binding.model = binding.model?.withDoubleProfit()
        watchAdForReward()
      }
    }, ::complain))

    val collectObservable = binding.collectButton.clicks()
    disposables.add(collectObservable.subscribe({
      // false makes the coin animation start from the collect button instead of the ad button.
      postCashCollect(false)
      audioPlayer.playRewardSound()
    }, ::complain))
  }

  private fun scheduleRemoteConfigTimer() {
    // If no ad became available in time, the ad button grants the reward without an ad
    disposables.add(Completable.timer(remoteConfig.adLoadTimeout(), TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          if (!binding.adAvailable) {
            rewardAdReady = false
            binding.adAvailable = true
          }
        })
  }

  /**
   * Gets the id (cached or fetched), clears the cache and shows the ad. Success plays the reward
   * sound and collects with doubled profit. Failure resets adShowing and the spinner. The returned
   * Boolean is only the result of disposables.add.
   */
  private fun watchAdForReward(): Boolean = disposables.add(getAdIdSource()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ id ->
        Toast.makeText(this, LocalisationManager.getString(this, R.string.reward_will_be_added), Toast.LENGTH_LONG).show()
        adId = null
        binding.adLoading = true
        disposables.add(adsManager.showAd(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              audioPlayer.playRewardSound()
              postCashCollect(true)
            }, { error ->
              adShowing = false
              binding.adLoading = false
              complain(error)
            }))
      }, ::complain))

  private fun postCashCollect(doubleProfit: Boolean) {
    // Deferred through the handler so the work runs on a later main-loop turn and is dropped by
    // onDestroy's removeCallbacksAndMessages.
    handler.post { loadRecoveryState(doubleProfit) }
  }

  private fun loadRecoveryState(doubleProfit: Boolean) {
    // Both the recovery fetch and the first balance emission must succeed; firstOrError fails if
    // the balance stream completes empty.
    disposables.add(Singles.zip(rentService.fetchCashRecovery(), balanceRepo.balance().firstOrError())
        .map { (cashRecovery, balance) ->
          CashState(cashRecovery.cashToRecover, cashRecovery.recoveryCost, balance.coins)
        }
        .applySchedulers()
        .subscribe({ viewModel ->
          cashState = viewModel
          // Prefers the lost cash from the shown model and falls back to the freshly built state
          // when no model is bound.
          toolbarUpdateRelay.accept(ToolbarUpdate(binding.model?.lostCash ?: viewModel.lostCash))
          CashCoinsAnimator.animateCash(if (doubleProfit) binding.adButton else binding.collectButton, binding.fakeCash, binding.cashCoinsAnimation) {}
          // The 600 ms delay lets the coin animation play before the popup is queued and the
          // screen closes.
          handler.postDelayed({ showRecoveryPopupFor(viewModel.lostCash, viewModel.costCoins) }, 600L)
        }, ::complain))
  }

  private fun showRecoveryPopupFor(lostCash: Long, costCoins: Int?) {
    // No popup when lostCash is zero or less. With lostCash 500, the paid recovery screen is used
    // only if the model allows recovery and the cost is a positive number; a null or zero cost
    // falls through to the hire screen. The screen closes in every case.
    if (lostCash > 0) {
      if (model.recoveryAvailable && costCoins != null && costCoins > 0) {
        queueManager.add(CashRecoveryActivity.createIntent(this, cashState), "CASH_RECOVERY")
      } else {
        queueManager.add(CashRecoveryHireActivity.createIntent(this, lostCash), "CASH_RECOVERY")
      }
    }
    ActivityNavigator.closeActivity(this)
  }

  private fun fetchAdId() {
    // Skips the fetch when an id is cached; failures are only printed, and watchAdForReward
    // fetches again later.
    if (adId == null) {
      disposables.add(getAdIdSource()
          .applySchedulers()
          .subscribe({ id -> adId = id }, Throwable::printStackTrace))
    }
  }

  /**
   * Wraps a cached id in a Single so callers handle both cases the same way.
   */
  private fun getAdIdSource(): Single<String> = adId?.let {
    Single.just(it)
  } ?: adsManager.getAdId()

  private fun complain(error: Throwable) {
    handler.post { binding.loading = false }
    // The retry action re-wires the buttons and reloads the rent.
    showErrorScreen(error, binding.welcomeBackRoot, { setupButtons(); refreshWelcomeRent() }, supportFragmentManager)
  }

  private fun showAd() {
    // The listener below decides whether the reward is granted when the ad closes.
    adsManager.show(adListener)
  }

  private val adListener = object : AdsManager.Listener {
    override fun placement(): String = "DoubleRent"

    override fun onAdStarted() {
      adShowing = true
    }

    override fun onAdLoaded() {
      audioPlayer.pauseMusic()
    }

    override fun onAdClosed() {
      // Rewards only if onAdStarted ran first; music resumes either way.
      if (adShowing) watchAdForReward()
      audioPlayer.resumeMusic()
    }

    override fun onAdSkipped() {
      // A skipped ad is treated as started and then closed, so it still leads to watchAdForReward.
      onAdStarted()
      onAdClosed()
    }
  }

  companion object {
    private const val EXTRA_MODEL: String = "model"

    /**
     * The model is stored as a Serializable extra, matching how the model property reads it back.
     */
    fun createIntent(context: Context, model: WelcomeBackModel) = Intent(context, WelcomeBackActivity::class.java).apply {
      putExtra(EXTRA_MODEL, model)
    }
  }
}
