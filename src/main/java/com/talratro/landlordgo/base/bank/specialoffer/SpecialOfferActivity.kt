/*
 * Shows one special offer and lets the user buy it through Play Billing. The offer comes from the
 * repository and goes into the data-bound state. The close and buy buttons appear after per-offer
 * delays. Revealing the buy button queries the product's details, which fills `skuId`,
 * `skuDetails` and the shown price. A buy tap needs those fields to launch the billing flow. Each
 * purchase returned by the billing callback is processed, the offer is marked purchased, the
 * balance is refreshed, and a reward animation plays before the screen closes.
 */
package com.talratro.landlordgo.base.bank.specialoffer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.bank.AdditionalPurchaseParams
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.specialoffer.SpecialOfferRepository
import com.talratro.landlordgo.base.specialoffer.SpecialOfferState
import com.talratro.landlordgo.base.specialoffer.SpecialOfferStore
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.billing.BillingManager
import com.talratro.landlordgo.base.databinding.SpecialOfferBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber
import dagger.android.support.DaggerAppCompatActivity

class SpecialOfferActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    /**
     * The first read inflates the layout and sets it as the content view, so the first binding
     * access in `onCreate` (`setupClickListeners`) is what attaches the layout.
     */
    private val binding: SpecialOfferBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SpecialOfferBinding>(this, R.layout.activity_special_offer)
    }

    @Inject lateinit var specialOfferRepo: SpecialOfferRepository
    @Inject lateinit var specialOfferStore: SpecialOfferStore
    @Inject lateinit var audioPlayer: AudioPlayer
    @Inject lateinit var balanceRepo: BalanceRepository
    @Inject lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var queueManager: PopupQueueManager
    @Inject lateinit var billingManager: BillingManager

    /**
     * Stays null until a SKU details query returns at least one item; while it is null, buy taps
     * do nothing.
     */
    private var skuId: String? = null
    /**
     * Kept for launching the billing flow and for purchase analytics.
     */
    private var skuDetails: List<SkuDetails>? = null

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupClickListeners()
        loadOffer()
        // Purchases from billing go to `handlePurchase`; the second callback unlocks the buy
        // button.
        billingManager.connect(this, { handlePurchase(it) }, { setLoading(false) })
    }

    override fun onDestroy() {
        // Disposing the subscriptions here stops pending callbacks from touching the binding after
        // the screen is gone.
        queueManager.clear()
        billingManager.disconnect()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Returns early when no offer was loaded; otherwise the offer is stored and marked seen on
        // every resume.
        val offer = binding.state?.offer ?: return
        specialOfferStore.storeOffer(offer)
        offer.UUID?.let { specialOfferStore.markSeen(it) }
    }

    override fun showErrorScreen(
        error: Throwable,
        root: View,
        onDismiss: () -> Unit,
        fragmentManager: FragmentManager?,
    ) {
        super<ErrorScreenHandler>.showErrorScreen(error, root, onDismiss, fragmentManager)
    }

    /**
     * Pushes the reward cash to the toolbar (0 when there is no offer), then animates cash from
     * the buy button toward the cash view.
     */
    private fun showCashReward(onAnimationEnd: () -> Unit) {
        val offer = binding.state?.offer
        toolbarUpdateRelay.accept(
            ToolbarUpdate(
                cash = offer?.rewardCash ?: 0L
            )
        )
        CashCoinsAnimator.animateCash(
            binding.getPromoButton,
            binding.fakeCash,
            binding.cashCoinsAnimation,
            onAnimationEnd
        )
    }

    private fun showCoinReward(onAnimationEnd: () -> Unit) {
        val offer = binding.state?.offer
        toolbarUpdateRelay.accept(ToolbarUpdate(coins = offer?.rewardCoins ?: 0))
        CashCoinsAnimator.animateCoins(
            binding.getPromoButton,
            binding.fakeCoins,
            binding.cashCoinsAnimation,
            onAnimationEnd
        )
    }

    private fun startPurchase(productId: String) {
        // Defers the SKU details query until the billing connection reports ready.
        billingManager.whenReady {
            billingManager.querySkuDetails(listOf(productId)) { handleSkuDetailsResponse(it) }
        }
    }


    private fun launchPurchase() {
        // No-op until `skuId` is known; otherwise it locks the buy button before the billing flow
        // opens.
        skuId?.let {
            setLoading(true)
            billingManager.launchBillingFlow(this, skuDetails, it)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Null when the offer has no UUID, so the purchase is processed without extra params.
        val additionalParams = binding.state?.offer?.UUID?.let { AdditionalPurchaseParams(it) }
        disposables.add(billingManager.processPurchase(purchase, additionalParams)
            .subscribe({
                // Tracked before the SKU check, so purchases of other products are counted but get
                // no reward handling.
                analyticsManager.trackPurchase(purchase, skuDetails)
                if (purchase.sku != skuId) {
                    return@subscribe
                }
                binding.state?.offer?.let { offer ->
                    offer.UUID?.let { offerId ->
                        specialOfferStore.markPurchased(offerId)
                    }
                    val disposable = balanceRepo.refreshBalance()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .ignoreElement()
                        .subscribe({
                            // With rewardCash 500 and rewardCoins 10, both animations run and only
                            // the coin one calls `finish`; with both at zero, neither runs.
                            if (offer.rewardCash > 0L && offer.rewardCoins > 0) {
                                showCashReward {}
                                showCoinReward(onAnimationEnd = ::finish)
                            } else if (offer.rewardCash > 0L) {
                                showCashReward(onAnimationEnd = ::finish)
                            } else if (offer.rewardCoins > 0) {
                                showCoinReward(onAnimationEnd = ::finish)
                            }
                            // Runs one second later in every branch, including when no animation
                            // played.
                            Handler()
                                .postDelayed({ specialOfferRepo.refresh() }, 1000)
                        }, ::complain)
                    disposables.add(disposable)
                }
            }, {
                // A failed purchase processing unlocks the button and shows the error screen.
                setLoading(false)
                complain(it)
            }))
    }

    private fun handleSkuDetailsResponse(items: List<SkuDetails>?) {
        // Overwritten even when the list is null or empty; only the first item sets `skuId` and
        // the price.
        skuDetails = items
        items?.firstOrNull()?.let {
            skuId = it.sku
            // Keeps the offer and replaces only the price; does nothing while the state is null.
            binding.state = binding.state?.copy(price = it.price)
        }
    }

    private fun complain(throwable: Throwable) {
        showErrorScreen(throwable, binding.specialOfferRoot, {}, supportFragmentManager)
    }

    private fun setLoading(isLoading: Boolean) {
        binding.setPurchaseLocked(isLoading)
    }

    private fun setupClickListeners() {
        binding.specialOfferFrame.clipToOutline = true
        disposables.add(binding.closeButton.clicks()
            .subscribe({
                audioPlayer.playClick()
                finish()
            }, Timber::e))
        disposables.add(binding.getPromoButton.clicks()
            .subscribe({
                audioPlayer.playClick()
                launchPurchase()
            }, {
                setLoading(false)
            }))
    }

    private fun loadOffer() {
        // May be null, in which case an empty string is sent to analytics.
        val location = intent.getStringExtra(OFFER_LOCATION_KEY)
        // With no current offer, the state stays unset and neither button is ever revealed.
        specialOfferRepo.currentOffer()?.let {
            analyticsManager.trackOfferShown(it, location ?: "")
            binding.state = SpecialOfferState(it)

            val handler = Handler()

            // For example, closeButtonAppears 2.5 gives 2500 ms; a null value gives 0, so the
            // button appears on the next main-loop pass.
            val closeButtonAppearMs = (it.closeButtonAppears ?: 0f) * 1000L
            handler.postDelayed({
                binding.closeButton.visibility = View.VISIBLE
            }, closeButtonAppearMs.toLong())

            // Without a bundleId the buy button stays hidden and no billing query is made.
            it.bundleId?.let { bundleId ->
                val buyButtonAppears = (it.buyButtonAppears ?: 0f) * 1000L
                handler.postDelayed({
                    // Showing the button and starting the price query happen together; the `skuId`
                    // guard covers taps made before the query returns.
                    binding.buyVisible = true
                    startPurchase(bundleId)
                }, buyButtonAppears.toLong())
            }
        }
    }

    companion object {
        private const val OFFER_LOCATION_KEY = "offer_location"

        /**
         * Builds the launch intent, carrying the location string that `loadOffer` reports with the
         * shown-offer event.
         */
        fun createIntent(context: Context, offerLocation: String): Intent
            = Intent(context, SpecialOfferActivity::class.java)
                .putExtra(OFFER_LOCATION_KEY, offerLocation)
    }
}
