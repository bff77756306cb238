/*
 * Presents the current special offer and lets the player buy it through the billing manager.
 * onCreate wires the button click streams, binds the offer and connects billing, with
 * handlePurchase as the purchase callback. The close and buy buttons appear after delays set per
 * offer. Revealing the buy button starts a SKU details query, and the first result supplies skuId
 * and the price shown. A purchase matching skuId marks the offer purchased, refreshes the balance
 * and plays cash or coin animations before closing. Rx subscriptions share one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.talratro.landlordgo.base.bank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jakewharton.rxbinding2.view.clicks
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.billing.BillingManager
import com.talratro.landlordgo.base.databinding.SpecialOfferBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.specialoffer.SpecialOfferRepository
import com.talratro.landlordgo.base.specialoffer.SpecialOfferState
import com.talratro.landlordgo.base.specialoffer.SpecialOfferStore
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import com.jakewharton.rxrelay2.Relay
import dagger.android.support.DaggerAppCompatActivity

class SpecialOfferActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var specialOfferStore: SpecialOfferStore

    @Inject
    lateinit var specialOfferRepo: SpecialOfferRepository

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var queueManager: PopupQueueManager

    @Inject
    lateinit var audioPlayer: AudioPlayer

    /**
     * Set by handleSkuDetailsResponse. The whole list goes to launchBillingFlow and trackPurchase,
     * while skuId comes only from its first entry.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    /**
     * Stays null until SKU details arrive, so tapping buy before then does nothing in
     * launchPurchaseFlow.
     */
    private var skuId: String? = null
    private val disposables = CompositeDisposable()
    /**
     * The first access inflates the layout and sets it as the content view, so setupClickListeners
     * in onCreate triggers the inflation.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SpecialOfferBinding>(this, LayoutIds.activitySpecialOffer)
    }
    private val handler = Handler()

    companion object Launcher {
        // showOffer reads this location string back and sends it with the offer-shown analytics
        // event.
        fun createIntent(context: Context, offerLocation: String): Intent {
            return Intent(context, SpecialOfferActivity::class.java).apply {
                putExtra("offer_location", offerLocation)
            }
        }
    }

    private fun showCashReward(completion: () -> Unit) {
        // Only the cash field of the toolbar update is set; if there is no offer in the state, 0
        // is sent.
        toolbarUpdateRelay.accept(ToolbarUpdate(cash = binding.state?.offer?.rewardCash ?: 0))

        CashCoinsAnimator.animateCash(binding.getPromoButton, binding.fakeCash, binding.cashCoinsAnimation, completion)
    }

    private fun showCoinReward(completion: () -> Unit) {
        toolbarUpdateRelay.accept(ToolbarUpdate(coins = binding.state?.offer?.rewardCoins ?: 0))

        CashCoinsAnimator.animateCoins(binding.getPromoButton, binding.fakeCoins, binding.cashCoinsAnimation, completion)
    }

    private fun complain(error: Throwable) {
        showErrorScreen(error, binding.specialOfferRoot, {}, supportFragmentManager)
    }

    /**
     * Waits until the billing client is ready; the result arrives in handleSkuDetailsResponse.
     */
    private fun querySkuDetails(sku: String) {
        billingManager.whenReady {
            billingManager.querySkuDetails(listOf(sku), this::handleSkuDetailsResponse)
        }
    }

    private fun launchPurchaseFlow() {
        skuId?.let { 
            // Locks the buy button. It is unlocked by a processPurchase error, a click stream
            // error or the callback passed to connect in onCreate.
            setPurchaseLocked(true)
            billingManager.launchBillingFlow(this, skuDetailsList, it)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // A purchase that arrives while the state has no offer UUID is ignored and never
        // processed.
        binding.state?.offer?.UUID?.let { offerUUID ->
            val disposable = billingManager.processPurchase(purchase, AdditionalPurchaseParams(offerUUID))
                .subscribe({
                    analyticsManager.trackPurchase(purchase, skuDetailsList)

                    // Only a purchase of this offer's SKU marks the offer purchased and plays the
                    // reward animations. Other purchases are only processed and tracked.
                    if (purchase.sku == skuId) {
                        binding.state?.offer?.let { specialOffer ->
                            specialOffer.UUID?.let { offerUUID ->
                                specialOfferStore.markPurchased(offerUUID)
                                analyticsManager.trackOfferPurchase(specialOffer, true)
                            }

                            val disposable = balanceRepo.refreshBalance()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .ignoreElement()
                                .subscribe({

                                    // With both rewards, the cash and coin animations start
                                    // together and only the coin completion closes the activity.
                                    // With neither reward, nothing here closes the screen.
                                    if (specialOffer.rewardCash > 0 && specialOffer.rewardCoins > 0) {

                                        showCashReward { }
                                        showCoinReward { ActivityNavigator.closeActivity(this) }

                                    } else if (specialOffer.rewardCash > 0) {

                                        showCashReward { ActivityNavigator.closeActivity(this) }

                                    } else if (specialOffer.rewardCoins > 0) {

                                        showCoinReward { ActivityNavigator.closeActivity(this) }
                                    }

                                    // The offer repository refresh runs one second after the
                                    // balance refresh, whichever reward branch ran.
                                    handler.postDelayed({
                                        specialOfferRepo.refresh()
                                    }, 1000)

                                }, { complain(it) })

                            disposables.add(disposable)
                        }
                    }
                }, {
                    // A failed processPurchase re-enables the buy button before the error screen
                    // is shown.
                    setPurchaseLocked(false)
                    complain(it)
                })

            disposables.add(disposable)
        }
    }

    private fun handleSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
        this.skuDetailsList = skuDetailsList
        // A null or empty list leaves skuId and the price unchanged, so the buy button does
        // nothing.
        skuDetailsList
            ?.firstOrNull()
            ?.let {
                skuId = it.sku
                // copy keeps the offer and replaces only the price. If the state is still null, it
                // stays null.
                binding.state = binding.state?.copy(price = it.price)
            }
    }

    private fun setPurchaseLocked(disabled: Boolean) {
        binding.setPurchaseLocked(disabled)
    }

    private fun setupClickListeners() {
        binding.specialOfferFrame.clipToOutline = true

        disposables.add(
            binding.closeButton
                .clicks()
                .subscribe({
                    audioPlayer.playClick()
                    ActivityNavigator.closeActivity(this)
                })
        )

        disposables.add(
            binding.getPromoButton
                .clicks()
                .subscribe({
                    audioPlayer.playClick()
                    launchPurchaseFlow()
                }, {
                    setPurchaseLocked(false)
                }))
    }

    private fun showOffer() {
        val offerLocation = intent.getStringExtra("offer_location")

        // With no current offer, no state is bound and neither button is ever revealed.
        specialOfferRepo.currentOffer()?.let { specialOffer ->

            analyticsManager.trackOfferShown(specialOffer, offerLocation ?: "")

            binding.state = SpecialOfferState(specialOffer)

            val delayHandler = Handler()

            // appearance times are given in seconds
            val popUpTime = specialOffer.closeButtonAppears ?: 0f
            // closeButtonAppears is in seconds; for example, 2.5 becomes a 2500 ms delay, and a
            // null value shows the button at once.
            delayHandler.postDelayed({

                binding.closeButton.visibility = View.VISIBLE

            }, (popUpTime * 1000).toLong())

            // Without a bundleId the buy button never becomes visible and no SKU query is made.
            specialOffer.bundleId?.let { productSkuId ->

                val popUpTime = specialOffer.buyButtonAppears ?: 0f
                delayHandler.postDelayed({

                    binding.buyVisible = true

                    querySkuDetails(productSkuId)

                }, (popUpTime * 1000).toLong())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupClickListeners()
        showOffer()
        // The last argument unlocks the purchase button. Each purchase reported through this
        // connection goes to handlePurchase.
        billingManager.connect(this, this::handlePurchase) { setPurchaseLocked(false) }
    }

    override fun onDestroy() {
        // Clears the popup queue, then disconnects billing and cancels every subscription before
        // the superclass teardown.
        queueManager.clear()
        billingManager.disconnect()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: stores the bound offer and marks it seen when it has a UUID.
        binding.state?.offer?.apply {
            specialOfferStore.storeOffer(this)
            UUID?.let { specialOfferStore.markSeen(it) }
        }
    }
}
