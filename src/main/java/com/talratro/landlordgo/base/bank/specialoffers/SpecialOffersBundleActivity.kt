/*
 * Shows a special-offers bundle passed in the launching intent, fetches its store price through
 * the billing manager and lets the user buy it. onCreate binds the model and click handlers,
 * connects billing with handlePurchase as the purchase callback, then queries details for the
 * model's sku. That query's response stores the sku list and id that launchBillingFlow needs, so
 * buying does nothing until a non-empty response arrives. A matching purchase is verified with the
 * promo id, then tracked, the skills relay is pinged, the balance is refreshed, and cash or coin
 * animations run before the activity finishes with RESULT_OK. Rx subscriptions share one
 * CompositeDisposable, which is disposed in onDestroy after billing disconnects.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jakewharton.rxbinding3.view.clicks
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.bank.AdditionalPromoPurchaseParams
import com.talratro.landlordgo.base.billing.BillingManager
import com.talratro.landlordgo.base.databinding.SpecialOffersBundleBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SpecialOffersBundleActivity : DaggerAppCompatActivity(), ErrorScreenHandler {
    /**
     * Puts the model in the intent as a serializable extra, which the lazy model property reads
     * back under the same key.
     */
    companion object IntentFactory {
        fun createIntent(
            context: Context,
            model: SpecialOffersBundleViewModel
        ): Intent = Intent(context, SpecialOffersBundleActivity::class.java).apply {
            putExtra(EXTRA_MODEL, model)
        }

        private const val EXTRA_MODEL = "special_offers_bundle_model"
    }

    /**
     * setContentView runs on first access, which is setupClickListeners during onCreate.
     */
    private val binding: SpecialOffersBundleBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SpecialOffersBundleBinding>(
            this,
            R.layout.special_offers_bundle
        )
    }

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var specialOffersRepo: SpecialOffersRepository

    @Inject
    lateinit var skillsUpdateRelay: Relay<Unit>

    private val model: SpecialOffersBundleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // If the extra is missing, the null result makes this cast to a non-null type throw.
        intent.getSerializableExtra(EXTRA_MODEL) as SpecialOffersBundleViewModel
    }

    /**
     * Set only in handleSkuDetailsResponse, and skuId stays null until a response with at least
     * one entry arrives.
     */
    private var skuDetailsList: List<SkuDetails>? = null

    private var skuId: String? = null

    private val disposables = CompositeDisposable()

    /**
     * When allSkillsCount > 0, the repository's set is replaced by the single entry "all_skills".
     * Otherwise the first element of each skill pair is added to what is already there.
     */
    private fun updateSkillFilter() {
        val purchasedSkills = specialOffersRepo.purchasedSkills
        if (model.allSkillsCount > 0) {
            purchasedSkills.clear()
            purchasedSkills.add("all_skills")
        } else {
            purchasedSkills.addAll(model.skills.map { it.first })
        }
    }

    private fun animatePurchaseCash(completion: () -> Unit) {
        // Reads the bound model rather than model, falling back to 0, and pushes the amount to the
        // toolbar before the animation starts.
        val cash = binding.model?.cash ?: 0L
        toolbarUpdateRelay.accept(ToolbarUpdate(cash = cash))
        CashCoinsAnimator.animateCash(
            binding.buyButton,
            binding.fakeCash,
            binding.cashCoinsAnimation,
            completion
        )
    }

    private fun animatePurchaseCoins(completion: () -> Unit) {
        val coins = binding.model?.coins ?: 0
        toolbarUpdateRelay.accept(ToolbarUpdate(coins = coins))
        CashCoinsAnimator.animateCoins(
            binding.buyButton,
            binding.fakeCoins,
            binding.cashCoinsAnimation,
            completion
        )
    }

    private fun finishWithResult(result: Int) {
        if (result == Activity.RESULT_OK) {
            // Runs only on success, and before the result is set.
            updateSkillFilter()
        }
        setResult(result)
        finish()
    }

    private fun complain(error: Throwable) {
        // The error screen's action clears the loading flag.
        showErrorScreen(error, binding.bundleRoot, { binding.isLoading = false }, supportFragmentManager)
    }

    private fun querySkuDetails(sku: String) {
        binding.isLoading = true
        // Deferred until billing is ready, and the loading flag is cleared again in
        // handleSkuDetailsResponse.
        billingManager
            .whenReady {
                billingManager.querySkuDetails(listOf(sku), ::handleSkuDetailsResponse)
            }
    }

    private fun launchBillingFlow() {
        // With no skuId yet, a buy tap neither shows loading nor starts a flow.
        skuId?.let { id ->
            binding.isLoading = true
            billingManager.launchBillingFlow(this, skuDetailsList, id)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases for another sku, or a model without promoId, are ignored here.
        if (skuId == purchase.sku) {
            model.promoId?.let { token ->
                billingManager
                    .verifyPurchase(purchase, AdditionalPromoPurchaseParams(token))
                    .subscribe({
                        analyticsManager.trackPurchase(purchase, skuDetailsList)
                        skillsUpdateRelay.accept(Unit)
                        // Refreshes on the io scheduler and observes on the main thread, so
                        // animations and finish run on the UI thread. ignoreElement keeps only
                        // completion or error.
                        balanceRepo
                            .refreshBalance()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .ignoreElement()
                            .subscribe({
                                // For example, cash 500 and coins 0 take the cash branch, whose
                                // completion finishes the screen.
                                when {
                                    // Both animations start together; the coins one closes the screen
                                    model.cash > 0L && model.coins > 0 -> {
                                        animatePurchaseCash {}
                                        animatePurchaseCoins {
                                            finishWithResult(Activity.RESULT_OK)
                                        }
                                    }
                                    model.cash > 0L -> animatePurchaseCash {
                                        finishWithResult(Activity.RESULT_OK)
                                    }
                                    model.coins > 0 -> animatePurchaseCoins {
                                        finishWithResult(Activity.RESULT_OK)
                                    }
                                    else -> finishWithResult(Activity.RESULT_OK)
                                }
                            }, ::complain)
                            .let { disposables.add(it) }
                    }, ::complain)
                    .let { disposables.add(it) }
            }
        }
    }

    private fun handleSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
        // Stored even when null or empty, because launchBillingFlow passes it on unchanged. Only
        // the first entry's sku and price are used.
        this.skuDetailsList = skuDetailsList
        skuDetailsList
            ?.firstOrNull()
            ?.let { skuDetails ->
                skuId = skuDetails.sku
                // Copies the bound model with the store price and keeps every other field. If the
                // binding has no model, it stays null.
                binding.model = binding.model?.copy(price = skuDetails.price)
            }
        binding.isLoading = false
    }

    private fun setupClickListeners() {
        // Must be bound before the sku query, so that handleSkuDetailsResponse has a model to
        // copy.
        binding.model = model

        // Both this layout listener and the close button cancel the screen, but only the button
        // plays a click.
        binding.setOnCloseListener {
            finishWithResult(Activity.RESULT_CANCELED)
        }

        binding
            .closeButton
            .clicks()
            .subscribe {
                audioPlayer.playClick()
                finishWithResult(Activity.RESULT_CANCELED)
            }
            .let { disposables.add(it) }

        binding
            .buyButton
            .clicks()
            .subscribe {
                audioPlayer.playClick()
                launchBillingFlow()
            }.let { disposables.add(it) }
    }

    private fun observePurchases() {
        billingManager
            .connect(
                this,
                ::handlePurchase,
                { binding.isLoading = false }
            )
    }

    override fun showErrorScreen(
        error: Throwable,
        root: View,
        action: () -> Unit,
        manager: FragmentManager?
    ) {
        // Only forwards to the default behaviour from ErrorScreenHandler.
        super.showErrorScreen(
            error,
            root,
            action,
            manager
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binding and billing connection come first, so that the sku response and any purchase
        // have a bound model and a listener.
        setupClickListeners()
        observePurchases()

        model
            .sku
            ?.let(::querySkuDetails)
    }

    override fun onDestroy() {
        // Billing is disconnected before the pending Rx chains are disposed.
        billingManager.disconnect()
        disposables.dispose()

        super.onDestroy()
    }
}
