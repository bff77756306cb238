/*
 * Shows a chest-claim screen: it loads a chest's rewards, shows them, and on claim animates the
 * toolbar balance before closing with RESULT_OK. onCreate calls readIntentExtras, which uses the
 * "Tutorial" extra to choose between a real chest fetched through ChestsService and a fixed 50,000
 * cash tutorial chest. The loaded result replaces binding.model, adds a ClaimChestFragment and
 * credits coin rewards to BalanceRepository. Fragments call back through onClaimClicked and
 * updateRewardOverlay. Every Rx subscription goes into one CompositeDisposable that is disposed in
 * onDestroy.
 */
package com.talratro.landlordgo.base.cases

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.animation.fadeOut
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.databinding.ClaimCaseBinding
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper.ToolbarMode
import com.talratro.landlordgo.base.toolbar.ToolbarModel
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.ui.FullScreen
import com.talratro.landlordgo.base.util.BalanceStepper
import com.talratro.landlordgo.base.util.ChestResult.ChestResultSuccess
import com.talratro.landlordgo.base.util.ChestResults
import com.talratro.landlordgo.base.venue.Location
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode

internal class ClaimCaseActivity :
    DaggerAppCompatActivity(),
    ClaimCaseView,
    RewardOverlayFragment.RewardOverlayListener,
    CashCoinsAnimator.ActionSheetHost {

    //region Dependency injection
    @Inject
    lateinit var chestsService: ChestsService

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    lateinit var analyticsManager: AnalyticsManager
    //endregion

    private val binding: ClaimCaseBinding by lazy(LazyThreadSafetyMode.NONE) {
        // The first read of binding calls setContentView. That first read happens inside
        // readIntentExtras, through setRetryAction, so the layout exists before setupToolbar runs.
        // LazyThreadSafetyMode.NONE means binding must only be read on the main thread.
        DataBindingUtil.setContentView<ClaimCaseBinding>(this, LayoutIds.claim_case)
    }

    /**
     * chestId and lastKnownLocation are set only for non-tutorial intents. Only loadChest reads
     * them, and it runs only on that path.
     */
    private lateinit var chestId: String
    private lateinit var lastKnownLocation: String
    private lateinit var caseRarity: CaseRarity

    private val balanceStepper: BalanceStepper = BalanceStepper.create()
    private val disposables: CompositeDisposable = CompositeDisposable()

    private var isTutorial: Boolean = false
    /**
     * Adds up coin rewards across onClaimClicked calls and is reported to analytics by close().
     */
    private var coinsClaimed: Int = 0

    companion object {
        fun createIntent(
            context: Context,
            id: String,
            location: Location,
            rarity: CaseRarity
        ): Intent {
            // Location is packed into one "latitude,longitude" string. readIntentExtras reads it
            // back under the same key and passes it to fetchChest unparsed.
            return Intent(context, ClaimCaseActivity::class.java)
                .putExtra("case id key", id)
                .putExtra("case rarity key", rarity)
                .putExtra(
                    "last known location",
                    "${location.latitude},${location.longitude}"
                )
        }

        /**
         * Carries no chest id or location. readIntentExtras treats the non-null "Tutorial" extra
         * as the signal for tutorial mode.
         */
        fun createTutorialIntent(context: Context): Intent {
            return Intent(context, ClaimCaseActivity::class.java)
                .putExtra("Tutorial", "Tutorial")
                .putExtra("case rarity key", CaseRarity.EPIC)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FullScreen.apply(this)
        readIntentExtras()
        setupToolbar()
    }

    override fun onDestroy() {
        // Disposing before super cancels any pending chest load and balance animation. Their
        // callbacks would otherwise touch binding after the activity is gone.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // In tutorial mode, back presses are swallowed, so the only way out is close() after a
        // claim.
        if (!isTutorial) {
            super.onBackPressed()
        }
    }

    private fun setupToolbar(): Boolean {
        val balance = balanceRepo.currentBalance()

        binding.toolbar.model = ToolbarModel(
            balance = if (isTutorial) {
                Balance(
                    cash = 0,
                    coins = balance?.coins ?: 15
                )
            } else {
                balance
            }
        )

        // The Boolean from disposables.add is returned but ignored by onCreate.
        return disposables.add(
            appToolbarHelper.bind(
                activity = this,
                toolbar = binding.toolbar,
                mode = if (isTutorial) ToolbarMode.TUTORIAL_CHEST else ToolbarMode.CHEST
            )
        )
    }

    private fun animateBalance(oldBalance: Balance, newBalance: Balance) {
        // Example: in tutorial mode, going from cash 0 to new cash 0 would still animate up to
        // 50,000.
        val newCash = if (isTutorial && newBalance.cash == 0L) {
            50_000L   //Show 50k on toolbar in case of tutorial
        } else {
            newBalance.cash
        }

        // Zip pairs the nth step of each stepper into one Balance per frame. Each step is emitted
        // 20 ms after the one before, in order, on the main thread.
        disposables.add(
            (
                balanceStepper.longSteps(oldBalance.cash, newCash, 50) zip
                    balanceStepper.intSteps(oldBalance.coins, newBalance.coins, 50) zip
                    balanceStepper.longSteps(oldBalance.influence, newBalance.influence, 50)
                )
                .map { (cashAndCoins, influence) -> Triple(cashAndCoins.first, cashAndCoins.second, influence) }
                .map { (cash, coins, influence) -> Balance(cash, coins, influence) }
                .toObservable()
                .concatMap { Observable.just(it).delay(20, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) }
                .subscribe({
                    binding.toolbar.model = ToolbarModel(it)
                }, this::complain)
        )
    }

    private fun addCoins(coins: Int) {
        if (coins == 0) {
            return
        }
        // Balance updates go straight to the repository. The toolbar is updated separately,
        // through animateBalance in onClaimClicked.
        balanceRepo.addCoins(coins)
    }

    private fun readIntentExtras() {
        if (intent.getSerializableExtra("Tutorial") == null) {
            caseRarity =
                intent.getSerializableExtra("case rarity key") as CaseRarity
            // The as String casts throw if a non-tutorial intent lacks these extras.
            chestId = intent.getStringExtra("case id key") as String
            lastKnownLocation = intent.getStringExtra("last known location") as String

            // setRetryAction must run before the load. It gives binding.model a non-null
            // placeholder, and updateModel only replaces a model that is already non-null.
            setRetryAction {
                loadChest()
            }
            loadChest()
        } else {
            isTutorial = true
            caseRarity =
                intent.getSerializableExtra("case rarity key") as CaseRarity
            setRetryAction {
                loadTutorialChest()
            }
            loadTutorialChest()
        }
    }

    private fun addCoinRewards(model: RewardClaimModel) {
        if (model.chestResult is ChestResultSuccess) {
            // Sums only rewards of type "coins". Example: coins 5, coins 10 and cash 500 gives 15
            // coins. This runs as soon as the chest loads, before any claim click.
            val coins = model.chestResult.value.rewards
                .filter { it.rewardType == "coins" }
                .map { it.rewardValue }
                .sum()
            addCoins(coins)
        }
    }

    private fun bindClaimRewards(model: RewardClaimModel) {
        // Reads binding.model rather than the argument, so updateModel must already have stored
        // the new model.
        if (binding.model?.isClaimable() == true) {
            // Each reward gets a fresh random id, so every call builds view models with new
            // identifiers.
            val rewardsVm = model.rewards.map { RewardViewModel(it, UUID.randomUUID().toString()) }
            showClaimFragment(rewardsVm, model.rarity)
        }
    }

    private fun complain(e: Throwable) {
        ErrorHandler.handle(e)
    }

    private fun setRetryAction(retryAction: () -> Unit) {
        binding.retryAction = retryAction
        // Resets the model to a rarity-only RewardClaimModel, which serves as the pre-load
        // placeholder.
        binding.model = RewardClaimModel(caseRarity)
    }

    private fun loadChest() {
        // The fetch runs on the io scheduler. The result is mapped to a RewardClaimModel, and the
        // UI updates happen on the main thread. Errors go to complain.
        disposables.add(
            ChestResults.resultsOf(chestsService.fetchChest(lastKnownLocation, chestId))
                .subscribeOn(Schedulers.io())
                .map { RewardClaimModel(caseRarity, it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->

                    updateModel { model }

                    // The claim fragment is added before coin rewards are credited to the
                    // repository.
                    bindClaimRewards(model)
                    addCoinRewards(model)
                }, this::complain)
        )
    }

    private fun loadTutorialChest() {
        // The tutorial reward is built locally with no network call. Its single "Cash" reward is
        // not of type "coins", so onClaimClicked counts it as cash.
        val rewards = listOf(RewardDetail("Cash", 50_000))
        val chestReward = ChestReward("TutorialChest", rewards)
        val result = ChestResultSuccess(chestReward)
        val model = RewardClaimModel(caseRarity, result)

        updateModel { model }

        bindClaimRewards(model)
    }

    private fun close() {
        if (!isTutorial) {
            // Only non-tutorial closes report coinsClaimed.
            analyticsManager.trackClose(coinsClaimed = coinsClaimed)
        } else {
            analyticsManager.trackTutorialClose()
        }

        setResult(RESULT_OK)
        finish()
    }

    override fun updateRewardOverlay() {
        // Does nothing if no model is bound yet.
        showRewardOverlay(binding.model ?: return)
    }

    private fun showClaimFragment(
        rewardViewModels: List<RewardViewModel>,
        rarity: CaseRarity
    ) {
        val trans = supportFragmentManager.beginTransaction()

        trans.add(
            binding.claimChestContainer.id, ClaimChestFragment.newInstance(
                rewardViewModels,
                rarity
            )
        )

        // Chest results can arrive after state has been saved. A plain commit would then throw
        // IllegalStateException, so the loss-tolerant commit is used in that case.
        if (supportFragmentManager.isStateSaved) {
            trans.commitAllowingStateLoss()
        } else {
            trans.commit()
        }
    }

    override fun animateCash(cash: Long, fromView: View, completion: (() -> Unit)?) {
        val toView = binding.toolbar.balanceCash

        // The toolbar cash view fades out while the coin animation flies towards it.
        toView.fadeOut()

        // Sends an empty ToolbarUpdate on the shared relay before the flying animation starts.
        toolbarUpdateRelay.accept(ToolbarUpdate())

        CashCoinsAnimator.animateCash(
            startingView = fromView,
            destinationView = toView,
            container = binding.cashCoinsAnimation,
            onEnd = { completion?.invoke() }
        )
    }

    fun animateCoins(coins: Int, fromView: View, completion: (() -> Unit)?) {
        val toView = binding.toolbar.balanceCoins

        toView.fadeOut()

        // Sends the same empty ToolbarUpdate as animateCash, then flies coins to the toolbar coin
        // view.
        toolbarUpdateRelay.accept(ToolbarUpdate())

        CashCoinsAnimator.animateCoins(
            startingView = fromView,
            destinationView = toView,
            container = binding.cashCoinsAnimation,
            onEnd = { completion?.invoke() }
        )
    }

    override fun onClaimClicked(fromView: View?) {
        audioPlayer.playClaimSound()

        // Every reward whose type is not "coins" is counted as cash.
        var cash: Long = 0

        // Add the rewards to the balance.
        binding.model?.rewards?.forEach {
            if (it.rewardType == "coins") {
                coinsClaimed += it.rewardValue
            } else {
                cash += it.rewardValue
            }
        }
        // The toolbar's current model is the starting balance. Example: from cash 1,000 and coins
        // 3, a claim of 500 cash and 10 coins animates to cash 1,500 and coins 13. Influence is
        // unchanged.
        binding.toolbar.model?.balance?.let { balance ->
            animateBalance(
                oldBalance = balance,
                newBalance = Balance(
                    cash = balance.cash + cash,
                    coins = coinsClaimed + balance.coins,
                    influence = balance.influence
                )
            )
        }

        if (fromView != null) {
            // Tutorial claims fly cash to the toolbar, and real claims fly coins. Either way,
            // close() waits for the animation to end.
            if (isTutorial) {
                animateCash(cash, fromView) {
                    close()
                }
            } else {
                animateCoins(coinsClaimed, fromView) {
                    close()
                }
            }
        } else {
            // With no source view, there is nothing to animate from, so the screen closes right
            // away and only the toolbar count-up remains.
            close()
        }
    }

    private fun showRewardOverlay(model: RewardClaimModel) {
        val trans = supportFragmentManager.beginTransaction()
        trans.add(
            binding.rewardOverlayContainer.id, RewardOverlayFragment.newInstance(model.rewards.map {
                RewardViewModel(
                    it,
                    UUID.randomUUID().toString()
                )
            })
        )
        trans.commit()
    }

    /**
     * Applies update only when a model is already bound, and returns null when there is none.
     */
    private fun updateModel(update: RewardClaimModel.() -> RewardClaimModel) =
        binding.model?.update()?.let { binding.model = it }
}
