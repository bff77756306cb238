/*
 * Runs a store screen that sells coin bundles and special-offer bundles through the billing client
 * and grants coins or influence for rewarded ads. onCreate builds the first UiState from remote
 * config, prepares both lists, then subscribe() wires ad availability, the special-offer streams,
 * view clicks and billing. Once billing is ready, queryProducts asks for SKU details;
 * handleSkuDetailsResponse stores them in bankRepo, fills the coin grid and copies prices into the
 * special-offer bundles. UiState lives in binding.state and is mirrored in uiState by
 * updateUiState. Every subscription goes into one CompositeDisposable, which the error screen's
 * retry clears and onDestroy disposes.
 */
package com.talratro.landlordgo.base.bank

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.ads.AdsManager
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.bank.cashrefill.CashRefillActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersBundleActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersBundleViewModel
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersRepository
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersViewModel
import com.talratro.landlordgo.base.billing.BillingManager
import com.talratro.landlordgo.base.databinding.BankBinding
import com.talratro.landlordgo.base.dynamiclinks.SharePopupActivity
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.decoration.SpacingDecoration
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.base.rx.withLoading
import com.talratro.landlordgo.base.specialoffer.SpecialOfferListener
import com.talratro.landlordgo.base.specialoffer.SpecialOfferRepository
import com.talratro.landlordgo.base.specialoffer.SpecialOfferStore
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.tooltip.createTooltip
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import dagger.android.support.DaggerAppCompatActivity

/**
 * Acts as the ErrorScreenHandler that complain routes stream errors through, and as the
 * SpecialOfferListener whose showSpecialOffer puts the offer screen into the popup queue under
 * "PROMO_TOOL".
 */
class BankActivity2 : DaggerAppCompatActivity(), ErrorScreenHandler, SpecialOfferListener {

    /**
     * DaggerAppCompatActivity injects these fields inside its onCreate, so none of them may be
     * touched before super.onCreate returns.
     */
    @Inject
    lateinit var analyticsManager: AnalyticsManager
    @Inject
    lateinit var balanceRepo: BalanceRepository
    @Inject
    lateinit var bankRepo: BankRepository
    @Inject
    lateinit var specialOffersStore: SpecialOfferStore
    @Inject
    lateinit var specialOfferRepo: SpecialOfferRepository
    @Inject
    lateinit var specialOffersRepo: SpecialOffersRepository
    /**
     * Receives coin or influence amounts to add to the toolbar balance after rewards and
     * purchases.
     */
    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>
    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var queueManager: PopupQueueManager
    @Inject
    lateinit var billingManager: BillingManager
    @Inject
    lateinit var remoteConfigManager: RemoteConfig
    @Inject
    lateinit var bankConfigRepo: BankConfigRepo

    /**
     * The first access calls setContentView, so reading binding in onCreate is what inflates the
     * layout. PUBLICATION mode may run the initializer more than once under contention but keeps
     * only one result, and every access here is on the main thread.
     */
    private val binding: BankBinding by lazy(LazyThreadSafetyMode.PUBLICATION) {
        DataBindingUtil.setContentView<BankBinding>(this, R.layout.bank)
    }
    /**
     * The no-argument Handler binds to the main thread that builds the activity. It delays toasts
     * and posts work until after the current binding update.
     */
    private val handler: Handler = Handler()
    /**
     * Holds every subscription made here. The error retry clears it, which keeps it reusable, and
     * onDestroy disposes it for good.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Mirrors binding.state after each updateUiState call, so the ad listeners can read reward
     * amounts from it.
     */
    private var uiState: UiState? = null
    /**
     * Set by a listener's onRewarded and read by its onClosed, so the reward toast appears only
     * after a reward. Both listeners share this flag.
     */
    private var adInProgress: Boolean = false
    /**
     * Null until the first SKU details response is mapped, and handlePurchase ignores purchases
     * until then.
     */
    private var coinItems: List<BankItemModel>? = null
    /**
     * The coin cell last tapped for purchase. The coin animation starts from it, and it is cleared
     * once used.
     */
    private var selectedView: View? = null

    /**
     * Call order matters: onRewarded sets adInProgress and claims the token, then onClosed resumes
     * music and, only if the flag was set, shows the toast, credits the toolbar and animates 200
     * ms later.
     */
    private val freeCoinsAdListener: AdsManager.Listener = object : AdsManager.Listener {
        override fun placement(): String = "FreeCoins"

        override fun onRewarded() {
            adInProgress = true
            showFreeCoinsAd()
            // Analytics run only when a coin reward amount is present in the state.
            uiState?.coinsReward?.let {
                analyticsManager.freeCoinsRewarded(it)
                analyticsManager.logEvent("iafrim")
            }
        }

        override fun onFailed() {
            adInProgress = false
            audioPlayer.resumeMusic()
            analyticsManager.freeCoinsAdFailed()
        }

        override fun onClosed() {
            audioPlayer.resumeMusic()
            if (adInProgress) {
                adInProgress = false
                handler.postDelayed({
                    Toast.makeText(
                        this@BankActivity2,
                        LocalisationManager.getString(this@BankActivity2, R.string.reward_toast),
                        Toast.LENGTH_LONG
                    ).show()
                    // A missing state or reward credits 0 coins.
                    toolbarUpdateRelay.accept(ToolbarUpdate(coins = uiState?.coinsReward ?: 0))
                    CashCoinsAnimator.animateCoins(binding.watchVideoButton, binding.toolbar.balanceCoins, binding.cashCoinsAnimation)
                }, 200L)
            }
        }

        // onRewarded must run first so adInProgress is already true when onClosed checks it;
        // reversing the calls would drop the toast and the coin credit.
        override fun onCompleted() {
            onRewarded()
            onClosed()
        }
    }

    /**
     * Follows the same flag pattern as the coin listener, but the toolbar credit and animation
     * happen when showFreeInfluenceAd succeeds, not in onClosed.
     */
    private val freeInfluenceAdListener: AdsManager.Listener = object : AdsManager.Listener {
        override fun placement(): String = "FreeInfluence"

        override fun onRewarded() {
            adInProgress = true
            showFreeInfluenceAd()
        }

        override fun onFailed() {
            adInProgress = false
            audioPlayer.resumeMusic()
        }

        override fun onClosed() {
            audioPlayer.resumeMusic()
            if (adInProgress) {
                adInProgress = false
                handler.postDelayed({
                    Toast.makeText(
                        this@BankActivity2,
                        LocalisationManager.getString(this@BankActivity2, R.string.reward_toast),
                        Toast.LENGTH_LONG
                    ).show()
                }, 200L)
            }
        }

        override fun onCompleted() {
            onRewarded()
            onClosed()
        }
    }

    /**
     * setupStoreList must run before subscribe, because handleSkuDetailsResponse casts the coin
     * list adapter to BankItemAdapter when data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myPropertiesToShow = remoteConfigManager.myPropertiesToShow()
        uiState = UiState(showMyPropertiesBtn = myPropertiesToShow)
        // Reading binding here inflates the layout, and the initial state only carries the
        // remote-config flag for the properties button.
        binding.state = uiState

        // The layout calls these runnables to retry a failed ads-config or influence-config load.
        binding.retryAdsConfig = Runnable { updateAdsConfig() }
        binding.retryInfluenceConfig = Runnable { fetchBankConfig() }

        setupImageOutlines()
        setupSpecialOffersList()
        setupStoreList()
        subscribe()

        binding.dismissLayout.setOnDismissListener {
            audioPlayer.playDismiss()
            finish()
        }

        analyticsManager.logEvent("rcxnwg")
    }

    /**
     * The influence config is reloaded on each resume, so on first launch it is fetched both from
     * subscribe and here.
     */
    override fun onResume() {
        super.onResume()
        adsManager.onResume(this)
        fetchBankConfig()
    }

    override fun onPause() {
        super.onPause()
        adsManager.onPause(this)
    }

    /**
     * Billing is disconnected and subscriptions are disposed before the activity is torn down.
     */
    override fun onDestroy() {
        billingManager.disconnect()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // This balance refresh is not added to disposables, so destroying the activity does not
        // cancel it. Its errors go to ErrorHandler.handle.
        balanceRepo.refreshBalance().subscribe({}, ErrorHandler::handle)
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 185 is the request code bundleClickHandler uses for the bundle screen. A successful
        // result makes the offers list refresh, which pushes a new list through
        // observeSpecialOffers.
        if (requestCode == 185 && resultCode == Activity.RESULT_OK) {
            handler.post { specialOffersRepo.refresh() }
        }
    }

    override fun showSpecialOffer(offerLocation: String) {
        queueManager.add(SpecialOfferActivity.createIntent(this, offerLocation), "PROMO_TOOL")
    }

    private fun setupSpecialOffersList() {
        // One column of offers. Each row's inner bundle grid is configured when the row binds,
        // through onSpecialOfferItemBind.
        binding.specialOffersRecycler.layoutManager = GridLayoutManager(this, 1)
        binding.specialOffersRecycler.addItemDecoration(
            SpacingDecoration(binding.specialOffersRecycler.resources.getDimensionPixelSize(R.dimen.bank_grid_spacing))
        )
        binding.onSpecialOfferItemBind = { root, model -> specialOffersItemOnBindViewHandler(root, model) }
    }

    private fun setupStoreList() {
        // The adapter starts with six models that hold only a SKU. submit replaces them once
        // handleSkuDetailsResponse maps the billing details.
        val coinBundles = createCoinBundles()
        binding.coinsStoreList.adapter = BankItemAdapter(coinBundles) { bankItem, view ->
            handleItemClick(bankItem, view)
        }
        // With three columns, the six bundles form two rows.
        binding.coinsStoreList.layoutManager = GridLayoutManager(this, 3)
        binding.coinsStoreList.addItemDecoration(
            SpacingDecoration(binding.coinsStoreList.resources.getDimensionPixelSize(R.dimen.bank_grid_spacing))
        )
    }

    private fun createCoinBundles() = listOf(
        BankItemModel("com.talratro.landlordgo.coinbundle1"),
        BankItemModel("com.talratro.landlordgo.coinbundle2"),
        BankItemModel("com.talratro.landlordgo.coinbundle3"),
        BankItemModel("com.talratro.landlordgo.coinbundle4"),
        BankItemModel("com.talratro.landlordgo.coinbundle5"),
        BankItemModel("com.talratro.landlordgo.coinbundle6")
    )

    /**
     * Also the retry action in complain, which first drops the subscriptions and the billing
     * connection that these steps made before.
     */
    private fun subscribe() {
        // Billing is wired last, after the special offers subscription that queryProducts reads
        // bundle SKUs from.
        observeAdsAvailability()
        observeSpecialOffers()
        bindClickListeners()
        setupBilling()
    }

    private fun observeAdsAvailability() {
        // Ads are loaded before availability is observed. Availability then toggles videoAvailable
        // in the state, and the ads and influence configs are fetched as well.
        adsManager.load()
        adsManager.isAvailable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ available ->
                setVideoAvailable(available)
            }, {
                // Availability errors are ignored
            })
            .also { disposables.add(it) }

        updateAdsConfig()
        fetchBankConfig()
    }

    private fun observeSpecialOffers() {
        // When the repo decides the offer should show for "openbank", the offer screen is queued
        // one second later.
        specialOfferRepo.specialOffer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ specialOffer ->
                if (specialOfferRepo.shouldShow(specialOffer, "openbank")) {
                    handler.postDelayed({ showSpecialOffer("from_bank") }, 1000L)
                }
            }, { error -> complain(error) })
            .also { disposables.add(it) }

        // Inactive offers are dropped. Each remaining offer and its bundle items are copied with
        // click and timer handlers that call back into this activity before they are put into the
        // binding.
        specialOffersRepo.specialOffers()
            .observeOn(AndroidSchedulers.mainThread())
            .map { bundles -> bundles.filter { it.isActive } }
            .subscribe({ bundles ->
                with(binding) {
                    specialOffers = bundles.map { bundle ->
                        bundle.copy(
                            bundles = bundle.bundles.map { item ->
                                item.copy(clickHandler = { itemModel ->
                                    bundleClickHandler(itemModel)
                                })
                            },
                            timerActionHandler = { model ->
                                specialOfferTimerActionHandler(model)
                            }
                        )
                    }
                }

                // Posted so the prices are copied after specialOffers has been replaced. Details
                // held for every bundle are copied at once; otherwise queryProducts asks for them
                // once billing is ready.
                handler.post {
                    val skuDetails = bankRepo.skuDetails
                    if (skuDetails != null && coverBundles(skuDetails)) refreshSpecialOfferPrices()
                    else billingManager.whenReady { queryProducts() }
                }
            }, { error -> complain(error) })
            .also { disposables.add(it) }
    }

    private fun bindClickListeners() {
        // Leaves the bank for the cash refill screen.
        binding.refillButton.clicks()
            .subscribe { openCashRefill() }
            .also { disposables.add(it) }

        // withLatestFrom drops clicks until isAvailable has emitted at least once. This button
        // then claims the ad whatever value was emitted.
        binding.watchVideoButton.clicks()
            .withLatestFrom(adsManager.isAvailable())
            .subscribe({ claimFreeCoinsAd() }, { complain(it) })
            .also { disposables.add(it) }

        // The image also waits for an availability value, and it claims only when the state says a
        // video can be watched.
        binding.watchVideoImage.clicks()
            .withLatestFrom(adsManager.isAvailable())
            .subscribe({ if (binding.state?.canWatchVideo == true) claimFreeCoinsAd() }, { complain(it) })
            .also { disposables.add(it) }

        // The invite image and invite button both open the share popup.
        binding.inviteImg.clicks()
            .subscribe { openInvite() }
            .also { disposables.add(it) }

        binding.inviteButton.clicks()
            .subscribe { openInvite() }
            .also { disposables.add(it) }

        // The influence button and banner both show the influence tooltip.
        binding.investInfluenceButton.clicks()
            .subscribe { showFreeInfluenceBalloon() }
            .also { disposables.add(it) }

        binding.influenceBanner.clicks()
            .subscribe { showFreeInfluenceBalloon() }
            .also { disposables.add(it) }

        // Both views go through onInfluenceClaimClicked, which picks a path from influenceState.
        binding.claimFreeInfluencesButton.clicks()
            .subscribe { onInfluenceClaimClicked() }
            .also { disposables.add(it) }

        binding.freeInfluenceView.clicks()
            .subscribe { onInfluenceClaimClicked() }
            .also { disposables.add(it) }
    }

    private fun setupImageOutlines() {
        val radius = binding.headerImage.resources.getDimension(R.dimen.bank_corner_radius)
        // The outline reaches radius pixels below the view, so only the top corners look round.
        // For example, a 300x100 view with radius 16 gets a rect from 0,0 to 300,116, and the
        // bottom corners fall outside the clip.
        binding.headerImage.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline ?: return
                view ?: return
                outline.setRoundRect(0, 0, view.width, (view.height + radius).toInt(), radius)
            }
        }
        binding.headerImage.clipToOutline = true

        val radiusMyProperties = binding.headerImage.resources.getDimension(R.dimen.bank_corner_radius)
        binding.headerImage.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline ?: return
                outline.setRoundRect(0, 0, view!!.width, (view.height + radiusMyProperties).toInt(), radiusMyProperties)
            }
        }
        binding.headerImage.clipToOutline = true
    }

    private fun setupBilling() {
        // Purchases reported by billing go to handlePurchase. Products are queried once the
        // connection is ready.
        billingManager.connect(this, { purchase -> handlePurchase(purchase) })
        billingManager.whenReady { queryProducts() }
    }

    private fun handleItemClick(item: BankItemModel, clickedView: View) {
        // The select sound plays even for items that are not purchasable.
        audioPlayer.playSelect()
        if (!item.isPurchasable) return

        // The tapped cell is kept so the coin animation can start from it after the purchase is
        // processed.
        selectedView = clickedView
        billingManager.launchBillingFlow(this, bankRepo.skuDetails, item.sku)
    }

    private fun handlePurchase(purchase: Purchase) {
        // Returns when coinItems is null (null != false is true) or when no coin item has this
        // SKU, so only coin bundle purchases are processed here.
        if (coinItems?.none { it.sku == purchase.sku } != false) return

        // On success, the toolbar is credited and the coin animation runs only when a tapped cell
        // is held. Analytics record the result either way, and a failure opens the error screen.
        val consumeDisposable = billingManager.processPurchase(purchase).subscribe(
            {
                selectedView?.let { view ->
                    coinItems
                        ?.first { it.sku == purchase.sku }
                        ?.let { item ->
                            toolbarUpdateRelay.accept(ToolbarUpdate(coins = item.coins))
                        }
                    CashCoinsAnimator.animateCoins(view, binding.toolbar.balanceCoins, binding.cashCoinsAnimation)
                    selectedView = null
                }
                analyticsManager.purchaseCompleted(success = true, productId = purchase.sku)
                analyticsManager.trackPurchase(purchase, bankRepo.skuDetails)
            },
            { error ->
                analyticsManager.purchaseCompleted(success = false, productId = purchase.sku)
                complain(error)
            }
        )

        disposables.add(consumeDisposable)
    }

    /**
     * The details are stored in bankRepo first, so that coverBundles, refreshSpecialOfferPrices
     * and handleItemClick all see them.
     */
    private fun handleSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
        bankRepo.skuDetails = skuDetailsList
        // Products are joined with the details off the main thread, and coinbundle6 and
        // coinbundle3 get localized badges.
        bankRepo.products()
            .map { products -> toBankItems(skuDetailsList, products) }
            .map { models ->
                models!!.map { model ->
                    when (model.sku) {
                        "com.talratro.landlordgo.coinbundle6" ->
                            model.copy(badge = LocalisationManager.getString(this, R.string.coin_bundle6_badge))
                        "com.talratro.landlordgo.coinbundle3" ->
                            model.copy(badge = LocalisationManager.getString(this, R.string.coin_bundle3_badge))
                        else -> model
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ models ->
                coinItems = models
                (binding.coinsStoreList.adapter as BankItemAdapter).submit(models)
            }, { complain(it) })
            .also { disposables.add(it) }
        // This runs at once with the just-stored details and does not wait for the product mapping
        // to finish.
        refreshSpecialOfferPrices()
    }

    /**
     * Item order follows skuDetailsList, and details with no matching product are dropped. For
     * example, details for coinbundle1 and X with products only for coinbundle1 give one item.
     * Null products give an empty list, and null details give null.
     */
    private fun toBankItems(skuDetailsList: List<SkuDetails>?, products: List<Product>?): List<BankItemModel>? {
        return skuDetailsList?.mapNotNull { skuDetails ->
            products
                ?.firstOrNull { it.id == skuDetails.sku }
                ?.let { product ->
                    BankItemModel(skuDetails.sku, product.name, skuDetails.price, product.coinReward)
                }
        }
    }

    // Loads SKU details for the coin products and all special offer bundles
    private fun queryProducts() {
        // Details already held by bankRepo are reused without asking billing again, while they
        // cover every bundle shown.
        val skuDetails = bankRepo.skuDetails
        if (skuDetails != null && coverBundles(skuDetails)) {
            handleSkuDetailsResponse(skuDetails)
            return
        }
        // Otherwise, each product's inAppId SKU is collected and the bundle SKUs of the shown
        // offers are appended without duplicates. For example, products a, b and bundles b, c make
        // the query a, b, c.
        bankRepo.products()
            .flatMap { Observable.fromIterable(it) }
            .map { it.inAppId.sku }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ skuList ->
                val bundleSkus = binding.specialOffers
                    ?.flatMap { offer -> offer.bundles.mapNotNull { it.sku } }
                    ?: emptyList()
                billingManager.querySkuDetails((skuList + bundleSkus).distinct()) { details ->
                    handleSkuDetailsResponse(details)
                }
            }, { complain(it) })
            .also { disposables.add(it) }
    }

    /** Whether [skuDetails] hold every bundle shown. */
    private fun coverBundles(skuDetails: List<SkuDetails>) =
        binding.specialOffers.orEmpty().all { offer -> offer.bundles.all { bundle -> skuDetails.any { it.sku == bundle.sku } } }

    /**
     * Only bundles whose price has been filled from billing open the bundle screen. The copy
     * passed in the intent carries no click handler.
     */
    private fun bundleClickHandler(item: SpecialOffersBundleViewModel) {
        if (item.price != null) {
            handler.post {
                startActivityForResult(
                    SpecialOffersBundleActivity.createIntent(this, item.copy(clickHandler = null)),
                    185
                )
            }
        }
    }

    /**
     * Any stream error opens the error screen on bankRoot. Retry clears subscriptions, disconnects
     * billing and runs subscribe again from the start.
     */
    private fun complain(error: Throwable) {
        showErrorScreen(error, binding.bankRoot, { disposables.clear(); billingManager.disconnect(); subscribe() }, supportFragmentManager)
    }

    /**
     * The flag is written through updateUiState, so binding.state and uiState stay in step.
     */
    private fun setVideoAvailable(videoAvailable: Boolean) {
        updateUiState { it.copy(videoAvailable = videoAvailable) }
    }

    /**
     * Plays the click sound and logs the request, then shows the ad with the coin listener, whose
     * callbacks do the rest.
     */
    private fun claimFreeCoinsAd() {
        audioPlayer.playClick()
        analyticsManager.freeCoinsAdRequested()
        registerFreeCoinsAds()
    }

    private fun registerFreeCoinsAds() {
        adsManager.show(freeCoinsAdListener)
    }

    /**
     * Plays the click sound, then shows the ad with the influence listener.
     */
    private fun claimFreeInfluenceAd() {
        audioPlayer.playClick()
        registerFreeInfluenceAds()
    }

    private fun registerFreeInfluenceAds() {
        adsManager.show(freeInfluenceAdListener)
    }

    /**
     * The model is not used. Refreshing the repo makes the offers stream emit a fresh list.
     */
    private fun specialOfferTimerActionHandler(model: SpecialOffersViewModel) {
        handler.post {
            specialOffersRepo.refresh()
        }
    }

    /**
     * Each inner grid has three spans, and a bundle's spanSize sets its width. For example, spans
     * 1, 1, 1 share one row, while a bundle with span 3 fills a row alone. The lookup reads the
     * model captured at bind time.
     */
    private fun specialOffersItemOnBindViewHandler(root: View, model: SpecialOffersViewModel) {
        root.findViewById<RecyclerView>(R.id.special_offer_bundles)?.let { recycler ->
            val manager = GridLayoutManager(this, 3)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = model.bundles[position].spanSize
            }
            recycler.layoutManager = manager
        }
    }

    private fun openCashRefill() {
        audioPlayer.playClick()
        startActivity(CashRefillActivity.createIntent(this))
        // Finishing here closes the bank, so Back from cash refill does not return to it.
        finish()
    }

    private fun showFreeCoinsAd() {
        // The ad id is fetched on the io scheduler and exchanged for a coin reward token. On
        // success the ads config is reloaded, and on failure the error screen opens.
        adsManager.getAdId()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { adsManager.claimFreeCoinsToken(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updateAdsConfig() },
                { complain(it) }
            )
            .also { disposables.add(it) }
    }

    private fun showFreeInfluenceAd() {
        // onInfluenceClaimClicked also calls this directly for "influence_claim", so the token
        // claim can happen without an ad. On success the influence is credited, a toast shows, the
        // influence animates and the influence config is reloaded.
        adsManager.getAdId()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { adsManager.claimFreeInfluenceToken(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    toolbarUpdateRelay.accept(
                        ToolbarUpdate(influence = uiState?.influenceReward ?: 0L)
                    )
                    Toast.makeText(this, LocalisationManager.getString(this, R.string.reward_toast), Toast.LENGTH_LONG).show()
                    CashCoinsAnimator.animateInfluence(binding.claimFreeInfluencesButton, binding.toolbar.balanceInfluence, binding.cashCoinsAnimation)
                    fetchBankConfig()
                },
                { complain(it) }
            )
            .also { disposables.add(it) }
    }

    private fun showFreeInfluenceBalloon() {
        val view = binding.influenceBanner
        // The tooltip drops down below the influence banner.
        createTooltip(view, LocalisationManager.getString(this, R.string.influence_tooltip)).showAsDropDown(view)
    }

    /**
     * If binding.state is null, nothing changes, and an update that returns null leaves the state
     * as it is. In both cases uiState is then reset from binding.state.
     */
    private fun updateUiState(update: (UiState) -> UiState?) {
        val current = binding.state
        if (current != null) {
            update(current)?.let { binding.state = it }
        }
        uiState = binding.state
    }

    private fun updateAdsConfig() {
        // A new ads config is copied into the state, and errors open the error screen.
        bankConfigRepo.adsConfig()
            .applySchedulers()
            .subscribe(
                { config -> updateUiState { it.copy(adsConfig = config) } },
                { complain(it) }
            )
            .also { disposables.add(it) }
    }

    private fun fetchBankConfig() {
        // withLoading drives the binding's influence loading flag while the request runs, and the
        // result replaces bankConfig in the state.
        bankConfigRepo.influenceConfig()
            .applySchedulers()
            .withLoading(binding::setInfluenceConfigLoading)
            .subscribe(
                { config ->
                    updateUiState { currentState ->
                        currentState.copy(
                            bankConfig = config
                        )
                    }
                },
                { complain(it) }
            )
            .also { disposables.add(it) }
    }

    /**
     * The share popup opens on top without finishing the bank.
     */
    private fun openInvite() {
        audioPlayer.playClick()
        startActivity(SharePopupActivity.createIntent(this))
    }

    private fun onInfluenceClaimClicked() {
        // A null state counts as "influence_loading", which matches no branch, so the click is
        // ignored, as it is for any value other than the two below.
        when (binding.state?.influenceState ?: "influence_loading") {
            "influence_claim" -> showFreeInfluenceAd()
            "influence_ad" -> claimFreeInfluenceAd()
        }
    }

    // Copies the billing prices into the special offer bundles
    private fun refreshSpecialOfferPrices() {
        // Nothing happens until SKU details are held.
        val skuDetails = bankRepo.skuDetails ?: return
        var changed = false
        val rows = binding.specialOffers ?: emptyList()
        for (item in rows) {
            for (bundleItem in item.bundles) {
                // A bundle with no matching details keeps its current price.
                val details = skuDetails.firstOrNull { details -> bundleItem.sku == details.sku } ?: continue

                val priceStr = details.price
                // A null or unchanged price is skipped. A new price is written into the bundle in
                // place. For example, a bundle with a null price and details priced "1.99" gets
                // "1.99" and marks changed.
                if (priceStr == null || bundleItem.price == priceStr) continue
                bundleItem.price = priceStr
                changed = true
            }
        }
        // Because prices are changed inside the existing models, the adapter is told the data
        // changed, and only when at least one price changed.
        if (changed) {
            binding.specialOffersRecycler.adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Builds a plain intent for this activity with no extras.
         */
        fun intent(context: Context): Intent {
            return Intent(context, BankActivity2::class.java)
        }
    }
}
