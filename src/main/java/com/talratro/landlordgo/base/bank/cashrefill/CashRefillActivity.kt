/*
 * Runs the cash refill dialog, where the player picks an amount with plus and minus buttons or a
 * seek bar and then submits it. Every UI event and every loaded value passes through updateModel,
 * which swaps a new CashRefillModel into the binding. On start, the level config and the balance
 * load in parallel. Once the balance arrives, a count-up animation moves the amount to its
 * maximum. A refill request updates the toolbar, plays two coin animations in sequence, refreshes
 * the balance and closes the screen, with all subscriptions held in one container.
 */
package com.talratro.landlordgo.base.bank.cashrefill

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewOutlineProvider
import androidx.databinding.DataBindingUtil
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.userChanges
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.AnimationFactory
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.animation.flipAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.cashrefill.CashRefillRequest
import com.talratro.landlordgo.base.cashrefill.CashRefillService
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.databinding.CashRefillBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.model.config.LevelConfig
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay

class CashRefillActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

  @Inject
  lateinit var configManager: ConfigManager

  @Inject
  lateinit var service: CashRefillService

  @Inject
  lateinit var balanceRepo: BalanceRepository

  @Inject
  lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

  @Inject
  lateinit var audioPlayer: AudioPlayer

  @Inject
  lateinit var analyticsManager: AnalyticsManager

  @Inject
  lateinit var playerLevelObservable: Observable<Int>

  /**
   * The layout is inflated and set as content on first access, which happens in onCreate before
   * any other use of binding, and only from the main thread, so no locking is needed.
   */
  private val binding by lazy(LazyThreadSafetyMode.NONE) {
    DataBindingUtil.setContentView<CashRefillBinding>(this, R.layout.cash_refill)
  }

  /**
   * Disposed in onDestroy, so no pending callback touches views after the activity is gone.
   */
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding.model = CashRefillModel()
    setupViews()
    bindClicks()
    rebindData()
    analyticsManager.logEvent("bjv5ab")
  }

  private fun setupViews() {
    // Dismissing the dialog by any route plays a sound and finishes the activity.
    binding.refillDialog.setOnDismissListener {
      audioPlayer.playDismiss()
      finish()
    }
    binding.roundedImage.apply {
      val radius = resources.getDimension(R.dimen.cash_refill_image_edge)
      // The outline reaches one radius below the view, so only the top corners are rounded.
      outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
          outline?.setRoundRect(0, 0, view!!.width, (view.height + radius).toInt(), radius)
        }
      }
      clipToOutline = true
    }
  }

  /**
   * The block must return the next model, since the binding refreshes only when a model is
   * assigned. If no model is set yet, the block is skipped and the model stays null.
   */
  private fun updateModel(block: CashRefillModel.() -> CashRefillModel) {
    binding.model = (binding.model)?.run { block(this) }
  }

  private fun bindClicks() {
    disposables.add(
        binding.refillPlusButton
            .clicks()
            .subscribe {
              audioPlayer.playClick()
              updateModel { increment() }
            }
    )

    disposables.add(
        binding.refillMinusButton
            .clicks()
            .subscribe {
              audioPlayer.playClick()
              updateModel { decrement() }
            }
    )

    // skipInitialValue drops the progress emitted at subscription. userChanges reports only user
    // drags, so the count-up animation writing the amount does not feed back into the model.
    disposables.add(
        binding.refillSeekBar.userChanges()
            .skipInitialValue()
            .subscribe { updateModel { copy(amount = it) } }
    )

    disposables.add(
        binding.refillButton
            .clicks()
            .subscribe {
              audioPlayer.playRefill()
              requestRefill()
            }
    )
  }

  private fun rebindData() {
    // Takes only the first emitted player level, then looks up that level in the config. A level
    // missing from the config falls back to an all-zero LevelConfig instead of failing.
    disposables.add(
        playerLevelObservable
            .observeOn(AndroidSchedulers.mainThread())
            .firstOrError()
            .flatMapObservable { playerLevel ->
              configManager
                  .getConfig()
                  .toObservable()
                  .map { it.levels[playerLevel] ?: LevelConfig(0, 0, 0L, emptyList()) }
            }
            .subscribe({ updateModel { copy(levelConfig = it) } }, this::complain)
    )

    // The balance is fetched off the main thread. Its arrival is what starts the count-up
    // animation.
    disposables.add(
        balanceRepo
            .refreshBalance()
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balance ->
              updateModel { copy(balance = balance) }
              playRefillAnimation()
            }, this::complain)
    )
  }

  private fun complain(error: Throwable) {
    // Retry calls rebindData again, which adds fresh subscriptions to the same container.
    showErrorScreen(error, binding.cashRefillRoot, { rebindData() }, supportFragmentManager)
  }

  private fun playRefillAnimation() {
    // The model is captured now, so after the 200 ms delay the target comes from this snapshot.
    // For example, maxAmount 5 counts up to 5, while a null maxAmount or one of 1 skips the
    // animation.
    val model = binding.model ?: return
    Handler().postDelayed({
      if ((model.maxAmount ?: 0) > 1) {
        disposables.add(
            AnimationFactory.countUp(target = model.maxAmount ?: 1)
                .doOnComplete {
                  // The flips run only after the count reaches its target.
                  binding.refillButton.flipAnimator()
                  binding.refillSeekBar.flipAnimator()
                }
                .subscribe { updateModel { copy(amount = it) } }
        )
      }
    }, 200L)
  }

  private fun requestRefill() {
    // Everything the success callback uses comes from this snapshot taken at click time, not from
    // later edits.
    val model = binding.model ?: return
    disposables.add(
        service
            .refill(CashRefillRequest(model.refillAmount))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balance ->
              val deltaCoins = -model.refillAmount
              val deltaCash = model.coins ?: 0L
              toolbarUpdateRelay.accept(ToolbarUpdate(deltaCash, deltaCoins))
              // The callbacks are nested, so the toolbar animation starts after the first
              // animation ends. Logging and closing happen only after both finish.
              CashCoinsAnimator.animateFromView(
                  binding.refillButton,
                  binding.cashCoinsAnimation
              ) {
                CashCoinsAnimator.animateToToolbar(
                    binding.cashAfterRefillValue,
                    binding.toolbar.balanceCash,
                    binding.cashCoinsAnimation
                ) {
                  analyticsManager.logEvent("5ahi7h")
                  model.coins?.let {
                    analyticsManager.logCashRefill(model.refillAmount, it)
                  }
                  loadBalance()
                }
              }
            }, { error ->
              complain(error)
            })
    )
  }

  private fun loadBalance() {
    // No schedulers are set here, so the result arrives on whatever thread refreshBalance emits
    // on. Success plays a sound and closes the activity, while failure shows the error screen.
    disposables.add(
        balanceRepo.refreshBalance()
            .subscribe({
              audioPlayer.playSuccess()
              ActivityNavigator.closeActivity(this)
            }, this::complain)
    )
  }

  override fun onBackPressed() {
    super.onBackPressed()
    ActivityNavigator.applyPopupExitTransition(this)
  }

  override fun onDestroy() {
    // Disposing before super stops subscriptions from acting on the activity while it is torn
    // down.
    disposables.dispose()
    super.onDestroy()
  }

  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, CashRefillActivity::class.java)
    }
  }
}
