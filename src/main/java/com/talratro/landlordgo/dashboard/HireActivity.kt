/*
 * Runs the screen for buying a rent extension. onCreate fills in the player name, wires up the
 * buttons, loads config and rent extensions on the io scheduler, and connects billing. Once the
 * data arrives, the state and progress bar are updated, and the next extension's in-app id is
 * queried for SKU details. The first SKU returned becomes the one the hire button buys, and
 * completed purchases come back through handlePurchase. A welcome-back relay event or the close
 * button ends the screen, and onDestroy releases billing and all subscriptions.
 */
package com.talratro.landlordgo.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jakewharton.rxbinding3.view.clicks
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.billing.BillingManager
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.profile.PlayerName
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.dashboard.databinding.HireBinding
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Named
import com.jakewharton.rxrelay2.Relay

class HireActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    /**
     * The first access inflates the layout through setContentView. That happens at the state
     * assignment in onCreate, before any button is bound.
     */
    private val binding: HireBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<HireBinding>(this, R.layout.activity_hire)
    }

    @Inject
    lateinit var portfolioService: Portfolio2Service

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var configManager: ConfigManager

    @Inject
    lateinit var billingManager: BillingManager

    /**
     * Each emission on this relay closes the screen.
     */
    @Inject
    @field:Named("welcome_back")
    lateinit var welcomeBackRelay: Relay<Unit>

    private val disposables = CompositeDisposable()

    /**
     * Latest list from querySkuDetails; it is passed to launchBillingFlow and to purchase
     * analytics.
     */
    private var skuDetails: List<SkuDetails>? = null
    /**
     * Stays null until SKU details arrive, and while it is null the hire button does nothing.
     */
    private var selectedSku: String? = null

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, HireActivity::class.java)
        }
    }

    private fun observeWelcomeBack() {
        disposables.add(welcomeBackRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ActivityNavigator.closeActivity(this@HireActivity)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeWelcomeBack()

        binding.state = HireState(tycoonName = PlayerName.current())

        bindClickListeners()
        loadRentExtensions()

        // Purchases are routed to handlePurchase; the second callback clears the loading state.
        billingManager.connect(this
            , this::handlePurchase
            , { setLoading(false) }
        )
    }

    override fun onDestroy() {
        // Billing is disconnected before the subscriptions are disposed, and both happen before
        // super.onDestroy.
        billingManager.disconnect()
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The list is always stored, but only its first entry sets selectedSku and the price. A null
     * or empty list leaves both unchanged.
     */
    private fun handleSkuDetailsResponse(skuDetails: List<SkuDetails>?) {
        this.skuDetails = skuDetails
        skuDetails?.firstOrNull()?.let {
            selectedSku = it.sku
            binding.state = binding.state?.copy(price = it.price)
        }
    }

    private fun startPurchaseFlow(sku: String) {
        // The query is handed to whenReady rather than run directly, so it depends on the billing
        // connection state.
        val purchaseFlow = {
            billingManager.querySkuDetails(listOf(sku), this::handleSkuDetailsResponse)
        }

        billingManager.whenReady(purchaseFlow)
    }

    private fun buySelectedSku() {
        selectedSku?.let {
            // Loading is shown before the billing flow opens. It is cleared by the connect
            // callback or by a failed purchase.
            setLoading(true)
            billingManager.launchBillingFlow(this, skuDetails, it)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        disposables.add(
            billingManager
                .processPurchase(purchase)
                .subscribe({
                    analyticsManager.trackPurchase(purchase, skuDetails)
                    analyticsManager.purchaseCompleted(true, purchase.sku)

                    // Only a purchase of the selected SKU closes the screen; other purchases are
                    // tracked but keep it open.
                    if (purchase.sku == selectedSku) {
                        ActivityNavigator.closeActivity(this@HireActivity)
                    }
                }, {
                    // On failure the purchase is reported as not completed, loading is cleared and
                    // the error screen appears.
                    analyticsManager.purchaseCompleted(false, purchase.sku)
                    setLoading(false)
                    complain(it)
                })
        )
    }

    private fun complain(error: Throwable) {
        // Shows the error screen inside hireRoot with an empty retry action.
        showErrorScreen(
            error,
            binding.hireRoot,
            {},
            supportFragmentManager
        )
    }

    private fun setLoading(loading: Boolean) {
        binding.setLoading(loading)
    }

    private fun bindClickListeners() {
        binding.closeButton
            .clicks()
            .subscribe {
                audioPlayer.playClick()
                ActivityNavigator.closeActivity(this@HireActivity)
            }
            .also { disposables.add(it) }

        binding.hireAssistantButton
            .clicks()
            .subscribe(
                {
                    audioPlayer.playClick()
                    buySelectedSku()
                },
                {
                    setLoading(false)
                }
            )
            .also { disposables.add(it) }
    }

    private fun loadRentExtensions() {
        disposables.add(
            Singles.zip(
                configManager.getConfig(),
                portfolioService.getRentExtensions()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { (config, extensions) ->
                        binding.state
                            ?.copy(
                                rentExtensions = config.rentExtensions,
                                current = extensions.current,
                                nextExtension = extensions.next
                            )
                            ?.also { state ->
                                binding.state = state
                                // Animates the bar from its current primary hours to the new
                                // state's rentHours.
                                binding.portfolioAnimProgress.animateToHours(state.rentHours())
                            }

                        // extensions.next is a key into config.rentExtensions. A null key, a
                        // missing entry or a null inAppId skips the SKU query, so the hire button
                        // stays inactive.
                        extensions.next
                            ?.let { config.rentExtensions[it] }
                            ?.inAppId
                            ?.also { id -> startPurchaseFlow(id) }
                    },
                    this::complain
                )
        )
    }
}
