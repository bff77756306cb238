/*
 * Runs the game's main screen: a map fragment under a bottom sheet, plus a full-screen frame for
 * the dashboard and leaderboard, switched by the bottom navigation bar. A tab tap goes through
 * onNavigationSelected to the map fragment and the presenter, while navigateTo and the
 * show*Fragment methods swap fragments, set visibility and set the sheet state. Popups are not
 * shown directly: each is queued in PopupQueueManager with a tag, and popupTrigger launches one
 * entry 300 ms after each resume or each popupTriggerRelay emission. The fields currentTag,
 * adPending and adsEnabled carry state between lifecycle callbacks and Rx callbacks. Every
 * subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package com.talratro.landlordgo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import co.evravan.getrent.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.talratro.landlordgo.base.ads.AdState
import com.talratro.landlordgo.base.ads.AdsManager
import com.talratro.landlordgo.base.agent.AgentRepository
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashAnimator
import com.talratro.landlordgo.base.animation.PopupLauncher
import com.talratro.landlordgo.base.appsettings.AppSettingsStore
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.bank.BankRepository
import com.talratro.landlordgo.base.bank.SpecialOfferActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersRepository
import com.talratro.landlordgo.base.billing.BillingManager
import com.talratro.landlordgo.base.dynamiclinks.LinkManager
import com.talratro.landlordgo.base.dynamiclinks.ReferralRequest
import com.talratro.landlordgo.base.dynamiclinks.ReferralService
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.errors.api.ApiErrorHandler
import com.talratro.landlordgo.base.location.LocationRepository
import com.talratro.landlordgo.base.map.MapFragment
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.navigation.NavDirection
import com.talratro.landlordgo.base.offer.OfferFragment
import com.talratro.landlordgo.base.offer.OfferDialogModel
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.base.portfolio.PortfolioRepository
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.propertycard.PropertyCardActions
import com.talratro.landlordgo.base.propertycard.PropertyCardDelegate
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import com.talratro.landlordgo.base.rent.RentService
import com.talratro.landlordgo.base.rewards.RewardPopupModel
import com.talratro.landlordgo.base.rewards.RewardsPopupActivity
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.base.skills.SkillsRepository
import com.talratro.landlordgo.base.specialoffer.SpecialOfferListener
import com.talratro.landlordgo.base.specialoffer.SpecialOfferRepository
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.buyproperties.BuyPropertiesFragment
import com.talratro.landlordgo.dashboard.Dashboard2Fragment
import com.talratro.landlordgo.databinding.ActivityMainBinding
import com.talratro.landlordgo.forceupdate.ForceUpdateActivity
import com.talratro.landlordgo.forceupdate.UpdateManager
import com.talratro.landlordgo.leaderboard.LeaderboardFragment
import com.talratro.landlordgo.levelup.LevelUpActivity
import com.talratro.landlordgo.main.MainPresenter
import com.talratro.landlordgo.main.MainView
import com.talratro.landlordgo.marketplace.MarketplaceFragment
import com.talratro.landlordgo.portfolio.PortfolioFragment
import com.talratro.landlordgo.push.PushManager
import com.talratro.landlordgo.rateus.RateUsActivity
import com.talratro.landlordgo.registration.RegisterPopupActivity
import com.talratro.landlordgo.registration.RegisterPopupViewModel
import com.talratro.landlordgo.welcomeback.WelcomeBackActivity
import com.talratro.landlordgo.welcomeback.WelcomeBackModel
import common.android.util.snackbar.showActionSnackbar
import common.android.util.snackbar.showSnackbar
import common.android.util.timers.TimersManager
import common.android.util.window.applyWindowStyle
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.bank.Product
import io.reactivex.subjects.PublishSubject
import io.reactivex.rxkotlin.Singles
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import io.reactivex.Observer
import io.reactivex.ObservableSource
import io.reactivex.Observable
import io.reactivex.Completable
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements the listener and host interfaces of its fragments and presenter, so those callbacks
 * arrive here and become fragment transactions, queued popups or toolbar updates.
 */
class MainActivity : DaggerAppCompatActivity(),
    PropertyCardFragment.Listener,
    OfferFragment.Listener,
    PropertyCardActions.Listener,
    PortfolioFragment.Listener,
    MainView,
    MainNavigator,
    ErrorScreenHandler,
    SpecialOfferListener,
    CashAnimator.Listener,
    PopupHost {

    companion object {
        /**
         * Carries no extras, so selectInitialTab falls back to the remote-config start tab.
         */
        fun createIntent(context: Context) = Intent(context, MainActivity::class.java)
    }

    @Inject
    lateinit var propertyCardDelegate: PropertyCardDelegate

    /**
     * Each emission runs popupTrigger on the main thread, which launches at most one queued popup.
     */
    @Inject
    @field:Named("popup_trigger")
    lateinit var popupTriggerRelay: Relay<Unit>

    @Inject
    lateinit var queueManager: PopupQueueManager

    @Inject
    lateinit var stringsManager: LocalisationManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var specialOffersRepo: SpecialOffersRepository

    @Inject
    lateinit var skillsRepo: SkillsRepository

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var playerProfileRepo: ProfileRepository

    /**
     * Emits once each time the dashboard replaces another tab.
     */
    @Inject
    lateinit var refreshSubject: PublishSubject<Unit>

    @Inject
    lateinit var updateManager: UpdateManager

    /**
     * A true value starts location updates. It is accepted after the permission is granted, or at
     * once when it is already held.
     */
    @Inject
    lateinit var locationPermissionRelay: Relay<Boolean>

    @Inject
    lateinit var locationRepository: LocationRepository

    /**
     * Receives every bottom sheet state change, including dragging and settling states.
     */
    @Inject
    lateinit var bottomStateRelay: Relay<Int>

    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var pushManager: PushManager

    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Attached in onCreate and detached in onDestroy, before the disposables are cleared.
     */
    @Inject
    lateinit var presenter: MainPresenter

    @Inject
    lateinit var appSettingsStore: AppSettingsStore

    @Inject
    lateinit var persistence: Persistence

    @Inject
    lateinit var timersManager: TimersManager

    /**
     * Notified only when the marketplace tab replaces a different tab.
     */
    @Inject
    @field:Named("marketplace_refresh")
    lateinit var marketplaceRefresh: Observer<Unit>

    @Inject
    lateinit var specialOfferRepo: SpecialOfferRepository

    @Inject
    lateinit var bankRepo: BankRepository

    /**
     * Takes signed deltas: negative when spending, positive when earning.
     */
    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    @field:Named("portfolio_change")
    lateinit var portfolioChange: Relay<Unit>

    @Inject
    lateinit var portfolioRepository: PortfolioRepository

    @Inject
    lateinit var agentRepo: AgentRepository

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var rentService: RentService

    @Inject
    lateinit var portfolio2Service: Portfolio2Service

    @Inject
    lateinit var linkManager: LinkManager

    @Inject
    lateinit var referralService: ReferralService

    /**
     * Disposed in onDestroy. In RxJava, anything added to a CompositeDisposable after it is
     * disposed is disposed at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Reads binding, so it must first be accessed after setContentView in onCreate.
     * selectInitialTab is the first caller.
     */
    private val bottomSheetBehavior by lazy { BottomSheetBehavior.from(binding.bottomSheet.bottomSheet) }
    /**
     * Built once by DefaultMapSupplier with no locking, since it is only touched on the main
     * thread. addMapFragment adds it, and later calls reuse the same instance.
     */
    private val mapFragment by lazy(LazyThreadSafetyMode.NONE, DefaultMapSupplier)
    /**
     * Created while the activity is constructed, so it posts to the main looper. Used for the
     * delayed sheet state, special offer checks and billing setup.
     */
    private val handler = Handler()

    /**
     * Set when the background-time check decides not to show the welcome back popup, and cleared
     * in onStop. While it is true, onResume schedules a special offer check after 1000 ms.
     */
    private var adPending = false
    /**
     * Updated from adsManager's stream and read only by showWelcomeBackIfEligible.
     */
    private var adsEnabled = false
    /**
     * The full class name of the tab last shown, or empty before the first tab. The show methods
     * compare against it to decide sheet state, sounds and refreshes.
     */
    private var currentTag: String = String()

    private lateinit var binding: ActivityMainBinding

    /**
     * selectInitialTab compares the "portfolio" intent extra with PORTFOLIO to open that tab
     * first.
     */
    enum class Target {
        PORTFOLIO
    }

    /**
     * Each entry pairs a message string with a title string; showRegistrationReminder resolves
     * both through LocalisationManager before queueing the popup.
     */
    enum class RegistrationReminder(@StringRes private val messageRes: Int, @StringRes private val titleRes: Int) {

        LOGIN_REMINDER(R.string.registration_login_reminder, R.string.registration_bank_reminder_title),
        /**
         * Uses the secure-progress title rather than a marketplace-specific one.
         */
        MARKETPLACE(R.string.registration_marketplace_reminder, R.string.registration_progress_secure_title),
        LEADER_BOARD(R.string.registration_leaderboard_reminder, R.string.registration_leaderboard_reminder_title),
        SECURE_PROGRESS(R.string.registration_progress_secure, R.string.registration_progress_secure_title);

        fun getMessageRes(): Int {
            return messageRes
        }

        fun getTitleRes(): Int {
            return titleRes
        }
    }

    /**
     * setLocale emits whether a restart is needed. Only true restarts the app, and errors go to
     * the retryable error screen.
     */
    override fun changeLocale(locale: String, localeDisplayName: String) {
        disposables.add(stringsManager.setLocale(true, locale, localeDisplayName)
            .subscribe({
                if (it) App.restart(this)
            }, ::complain)
        )
    }

    /**
     * Only one offer overlay at a time. A call made while R.id.overlay already holds a fragment is
     * dropped. onBackPressed routes back to that fragment.
     */
    override fun showOffer(model: OfferDialogModel) {
        if (supportFragmentManager.findFragmentById(R.id.overlay) == null) {
            OfferFragment.newInstance(model).showIn(R.id.overlay, supportFragmentManager)
        }
    }

    /**
     * Queued rather than shown. popupTrigger starts LEVEL_UP entries with startActivity instead of
     * PopupLauncher.
     */
    override fun showLevelUp(oldLevel: Int, newLevel: Int, config: Config) {
        queueManager.add(
            LevelUpActivity.createIntent(this, oldLevel, newLevel, config, remoteConfig.levelUpConfig()),
            "LEVEL_UP"
        )
    }

    /**
     * The PROMO_TOOL tag is launched through PopupLauncher when its turn comes.
     */
    override fun showSpecialOffer(offerLocation: String) {
        queueManager.add(
            SpecialOfferActivity.createIntent(this, offerLocation),
            "PROMO_TOOL"
        )
    }

    /**
     * Setting selectedItemId also fires onNavigationSelected through the listener, and the
     * fragment is then shown directly as well. openBuyProperties works the same way.
     */
    override fun openPortfolio() {
        binding.bottomNavigation.selectedItemId = R.id.portfolio
        showPortfolioFragment()
    }

    override fun openBuyProperties() {
        binding.bottomNavigation.selectedItemId = R.id.buyproperties
        showBuyPropertiesFragment()
    }

    /**
     * showDashboardFragment sets this tag even though the fragment it places is
     * DashboardContainerFragment.
     */
    override fun isDashboardVisible() = currentTag == Dashboard2Fragment::class.java.name

    /**
     * Called on every onStart. onStop pairs it with stopUpdates, and false values are ignored.
     */
    fun observeLocationPermission() {
        disposables.add(locationPermissionRelay.subscribe({
            if (it) {
                locationRepository.startUpdates(this)
            }
        }))
    }

    override fun playClickSound() {
        audioPlayer.playClick()
    }

    /**
     * The retry action on the error screen hands control back to the presenter.
     */
    override fun complain(error: Throwable) {
        showErrorScreen(error, binding.mainRoot, { presenter.retry() }, supportFragmentManager)
    }

    /**
     * The strings are resolved when the popup is queued, not when it appears, so the locale active
     * at queue time is used.
     */
    override fun showRegistrationReminder(mode: RegistrationReminder) {
        queueManager.add(
            RegisterPopupActivity.createIntent(this,
                RegisterPopupViewModel(
                    LocalisationManager.getString(this, mode.getTitleRes()),
                    LocalisationManager.getString(this, mode.getMessageRes())
                )
            ),
            "REGISTER_REMINDER"
        )
    }

    override fun cardDelegate(): PropertyCardFragment.Delegate = propertyCardDelegate

    override fun closePropertyCard() {
        // Closing goes through the fragment's own dismiss helper. onBackPressed finds the card by
        // its class-name tag.
        PropertyCardFragment.dismiss(supportFragmentManager)
    }

    /**
     * Directions with no branch show nothing, but every call still schedules a special offer check
     * 500 ms later.
     */
    override fun navigateTo(navDirection: NavDirection) {
        when (navDirection) {
            NavDirection.MARKET -> showMarketplaceFragment()
            NavDirection.PORTFOLIO -> showPortfolioFragment()
            NavDirection.DASH -> showDashboardFragment()
            NavDirection.NEARBY -> showBuyPropertiesFragment()
            NavDirection.LEADER_BOARD -> showLeaderboardFragment()
            else -> {}
        }

        scheduleSpecialOfferCheck(500)
    }

    /**
     * The amount is negated for the toolbar. Spending 50 coins sends ToolbarUpdate(coins = -50),
     * and completion is passed to the animator unchanged.
     */
    override fun onCoinsSpent(coins: Int, fromView: View, completion: (() -> Unit)?) {
        updateCoinsToolbar(-coins)
        CashAnimator.animateCoins(fromView, binding.cashCoinsAnimation, completion)
    }

    override fun onCashSpent(cash: Long, fromView: View, completion: (() -> Unit)?) {
        updateCashToolbar(-cash)
        CashAnimator.animateCash(fromView, binding.cashCoinsAnimation, completion)
    }

    /**
     * Both deltas are sent before a single combined animation runs.
     */
    override fun onCashAndCoinsSpent(cash: Long, coins: Int, fromView: View, completion: (() -> Unit)?) {
        updateCoinsToolbar(-coins)
        updateCashToolbar(-cash)
        CashAnimator.animateCashAndCoins(fromView, binding.cashCoinsAnimation, completion)
    }

    /**
     * A positive delta, animated from the source view toward the toolbar's cash balance.
     */
    override fun onCashEarned(cash: Long, fromView: View, completion: (() -> Unit)?) {
        updateCashToolbar(cash)
        CashAnimator.animateCashToBalance(fromView, binding.toolbar.balanceCash, binding.cashCoinsAnimation, completion)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Skill purchase finished successfully
        if (requestCode == 562 && resultCode == Activity.RESULT_OK) {
            // The profile and balance are refreshed, and the snackbar is shown, only after the
            // skills refresh calls back.
            skillsRepo.refresh {
                refreshPlayerProfile()
                refreshBalance()
                binding.mainRoot.showSnackbar(
                    LocalisationManager.getString(this, R.string.profile_skills_purchased_successfully)
                )
            }
        }
    }

    /**
     * Back goes first to the topmost OfferFragment, found by reversing the list so the last-added
     * comes first. It goes next to an open property card, and otherwise to the exit dialog. super
     * is not called, so back never finishes the activity directly.
     */
    override fun onBackPressed() {
        val child = supportFragmentManager.fragments.reversed().asSequence()
            .filterIsInstance<OfferFragment>().firstOrNull()
        when {
            child != null -> child.handleBack()
            supportFragmentManager.findFragmentByTag(PropertyCardFragment::class.java.name) is PropertyCardFragment ->
                closePropertyCard()
            else ->
                ExitDialogFragment().show(
                    supportFragmentManager,
                    ExitDialogFragment::class.java.name
                )
        }
    }

    /**
     * binding is set before any step that touches views. setupBottomNavigation runs before
     * selectInitialTab so the listener sees the initial selection. observePortfolioChanges runs
     * last so its startup emission triggers the first portfolio load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowStyle(this)
        adsManager.onCreate(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        presenter.attach(this)
        setupToolbar()
        addMapFragment()
        setupBottomNavigation()
        requestLocationPermission()
        setupBottomSheetCallback()
        checkForceUpdate()
        registerPushToken()
        selectInitialTab()
        updateNavigationTitles()
        initAppSettings()
        observeAgentState()

        // Migration runs after the UI is wired but before links and referrals read persistence.
        if (persistence.needsMigration()) {
            persistence.migrate()
        }

        processDynamicLinks()
        processPendingReferrals()
        subscribeAdsFlag()
        observePopupTrigger()
        observePortfolioChanges()
    }

    override fun onDestroy() {
        presenter.detach()
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Timers and ads are paused before super. onResume resumes them after super.
     */
    override fun onPause() {
        adsManager.onPause(this)
        timersManager.pause()
        super.onPause()
    }

    /**
     * A missing first result also counts as denied. For an empty grantResults, getOrNull(0) is
     * null, which is not PERMISSION_GRANTED, so the snackbar offers to ask again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 345 is the location permission request
        if (requestCode == 345 &&
            (grantResults.getOrNull(0) != PackageManager.PERMISSION_GRANTED)
        ) {
            showLocationDeniedMessage()
            return
        }
        if (requestCode == 345 &&
            grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionRelay.accept(true)
        }
    }

    override fun onResume() {
        super.onResume()

        adsManager.onResume(this)

        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()

        timersManager.resume()
        audioPlayer.resumeMusic()

        if (adPending) {
            scheduleSpecialOfferCheck(1000)
        }

        // The rate-us entry is queued before popupTrigger so the 300 ms timer can pick it.
        processQueuedRateUs()
        popupTrigger()
    }

    private fun processQueuedRateUs() {
        // The pending value is used as the queue tag. It is cleared after queueing so the same
        // rate-us popup is added once.
        queueManager.pendingRateUs()?.let {
            queueManager.add(RateUsActivity.createIntent(this), it)
            queueManager.setPendingRateUs(null)
        }
    }

    /**
     * checkBackgroundTime runs here, before onResume, so an adPending it sets is seen by the
     * following onResume.
     */
    override fun onStart() {
        super.onStart()
        observeLocationPermission()
        loadBillingSkus()
        checkBackgroundTime()
    }

    override fun onStop() {
        adPending = false
        locationRepository.stopUpdates(this)
        // Paired with the connect call made after the one-second delay in loadBillingSkus on each
        // onStart.
        billingManager.disconnect()
        super.onStop()
    }

    private fun setupBottomNavigation() {
        binding.bottomNavigation.setItemTextAppearanceActive(
            R.style.navbar
        )
        binding.bottomNavigation.setOnNavigationItemSelectedListener(::onNavigationSelected)
    }

    /**
     * An unknown menu id throws. The presenter's return value is passed to BottomNavigationView,
     * where true marks the item as selected.
     */
    private fun onNavigationSelected(item: MenuItem): Boolean {
        val navigationItem = when (item.itemId) {
            R.id.dashboard ->
                NavDirection.DASH
            R.id.portfolio ->
                NavDirection.PORTFOLIO
            R.id.buyproperties ->
                NavDirection.NEARBY
            R.id.marketplace ->
                NavDirection.MARKET
            R.id.leaderboard ->
                NavDirection.LEADER_BOARD
            else ->
                throw IllegalArgumentException("IncorrectNavigation item Id")
        }
        mapFragment.onNavigationChanged(navigationItem)
        return presenter.onNavigationSelected(navigationItem)
    }

    /**
     * The sheet is collapsed before a tab is chosen. The order is: an explicit portfolio extra,
     * then the remote-config dashboard start, then buy properties.
     */
    private fun selectInitialTab() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        if (intent.extras?.get("portfolio") == Target.PORTFOLIO)
            binding.bottomNavigation.selectedItemId = R.id.portfolio
        else
            if (remoteConfig.isDashboardStartTab())
                binding.bottomNavigation.selectedItemId = R.id.dashboard
            else
                binding.bottomNavigation.selectedItemId = R.id.buyproperties
    }

    private fun showPortfolioFragment() {
        analyticsManager.trackPortfolioOpened()
        currentTag = PortfolioFragment::class.java.name
        // Checked before replaceFragment, while the tag lookup still reflects the old fragments.
        playSoundIfExpanded(currentTag)
        setLayoutVisibility(true, true, false, false)
        replaceFragment(binding.bottomSheet.bottomSheet.id, PortfolioFragment.newInstance(), currentTag)
        // commit is asynchronous, so the lookup in getTabSheetState still finds the portfolio
        // fragment only if it was already shown. Tapping Portfolio while it is shown and expanded
        // collapses the sheet. Tapping it again while collapsed expands the sheet.
        bottomSheetBehavior.setState(getTabSheetState(currentTag))
    }

    private fun showDashboardFragment() {
        val tag = Dashboard2Fragment::class.java.name
        // A repeated tap on the dashboard does nothing, so the fragment is not rebuilt and no
        // refresh is emitted.
        if (currentTag != tag) {
            analyticsManager.trackDashboardOpened()
            currentTag = tag
            setLayoutVisibility(false, false, true, false)
            replaceFragment(binding.fullScreenFrame.id, DashboardContainerFragment.newInstance(), currentTag)
            refreshSubject.onNext(Unit)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * Sets each flag to VISIBLE or GONE. The agent flag is forwarded to the map fragment, and only
     * buy properties passes true.
     */
    private fun setLayoutVisibility(
        rootVisibility: Boolean,
        bottomSheetVisibility: Boolean,
        fullScreenFrameVisibility: Boolean,
        agentVisibility: Boolean
    ) {
        binding.content.root.visibility = if (rootVisibility.not()) View.GONE else View.VISIBLE
        binding.bottomSheet.bottomSheet.visibility = if (bottomSheetVisibility.not()) View.GONE else View.VISIBLE
        binding.fullScreenFrame.visibility = if (fullScreenFrameVisibility.not()) View.GONE else View.VISIBLE

        mapFragment.setAgentVisible(agentVisibility)
    }

    private fun showBuyPropertiesFragment() {
        analyticsManager.trackBuyPropertiesOpened()
        val tag = BuyPropertiesFragment::class.java.name
        playSoundIfExpanded(tag)
        setLayoutVisibility(true, true, false, true)
        replaceFragment(binding.bottomSheet.bottomSheet.id, BuyPropertiesFragment.newInstance(), tag)

        // A repeated tap toggles the sheet like the other tabs. Arriving from another tab sets the
        // remote-config start state 500 ms later instead.
        if (currentTag == tag) {
            bottomSheetBehavior.setState(getTabSheetState(tag))
        } else handler.postDelayed({
            bottomSheetBehavior.setState(
                if (remoteConfig.isBottomSheetCollapsedOnStart()) {
                    BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    BottomSheetBehavior.STATE_EXPANDED
                }
            )
        }, 500)

        // Updated last because the branch above needs the previous tag.
        currentTag = tag
    }

    private fun showLeaderboardFragment() {
        analyticsManager.trackLeaderboardOpened()
        binding.content.root.visibility = View.GONE
        currentTag = LeaderboardFragment::class.java.name
        setLayoutVisibility(false, false, true, false)
        replaceFragment(binding.fullScreenFrame.id, LeaderboardFragment.newInstance(), currentTag)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    private fun showMarketplaceFragment() {
        analyticsManager.trackMarketplaceOpened()
        // Kept so that going from portfolio to marketplace emits a refresh, while marketplace to
        // marketplace does not.
        val previousTag = currentTag
        currentTag = MarketplaceFragment::class.java.name
        playSoundIfExpanded(currentTag)
        setLayoutVisibility(true, true, false, false)
        replaceFragment(binding.bottomSheet.bottomSheet.id, MarketplaceFragment.newInstance(), currentTag)
        if (previousTag != currentTag) marketplaceRefresh.onNext(Unit)
        bottomSheetBehavior.setState(getTabSheetState(currentTag))
    }

    private fun showLocationDeniedMessage() {
        // Stays until the grant action or a dismissal. The action runs the permission request
        // again.
        binding.mainRoot.showActionSnackbar(
            LocalisationManager.getString(this, R.string.message_missing_permission),
            LocalisationManager.getString(this, R.string.action_grant),
            { requestLocationPermission() },
            Snackbar.LENGTH_INDEFINITE
        )
    }

    private fun openForceUpdateScreen() {
        startActivity(ForceUpdateActivity.createIntent(this))
    }

    /**
     * Each call launches at most one entry. When next() returns null, the timer ends with nothing
     * shown. Later entries wait for another resume or relay emission.
     */
    private fun popupTrigger() {
        disposables.add(Completable.timer(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                queueManager.next()?.let {
                    when (it.tag) {
                        "LEVEL_UP", "REGISTER_REMINDER" -> startActivity(it.intent)
                        else -> PopupLauncher.launch(this, it.intent)
                    }
                }
            }, ErrorLogConsumerA)
        )
    }

    private fun observePopupTrigger() {
        disposables.add(popupTriggerRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                popupTrigger()
            }, ErrorLogConsumerB)
        )
    }

    /**
     * When true, the update screen is started on top. This activity is not finished here.
     */
    private fun checkForceUpdate() {
        disposables.add(updateManager.forceUpdateRequired()
            .subscribe({ forceUpdate ->
                if (forceUpdate) openForceUpdateScreen()
            }, ErrorLogConsumerC)
        )
    }

    /**
     * Its Boolean result is ignored by onCreate.
     */
    private fun setupToolbar(): Boolean = disposables.add(appToolbarHelper.bind(this, binding.toolbar))

    private fun setupBottomSheetCallback() {
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Expand and collapse sounds play only while the full-screen frame is hidden, that
                // is on sheet tabs. The state is forwarded in every case.
                if (binding.fullScreenFrame.visibility != View.VISIBLE) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> audioPlayer.playCollapse()
                        BottomSheetBehavior.STATE_EXPANDED -> audioPlayer.playExpand()
                    }
                }
                bottomStateRelay.accept(newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * Unless remote config forces defaults, a setting the player never stored is saved as false.
     * The second save reads the store again so it keeps the autoCollect = false just written
     * instead of the stale currentSettings.
     */
    private fun initAppSettings() {
        val forceSettings = remoteConfig.forceDefaultSettings()
        val currentSettings = appSettingsStore.get()

        if (forceSettings.not()) {
            val autoCollectStored = persistence.hasAutoCollectSetting()
            if (autoCollectStored.not()) {
                appSettingsStore.save(currentSettings.copy(autoCollect = false))
            }

            val agentsSettingStored = persistence.hasAgentsSetting()
            if (agentsSettingStored.not()) {
                appSettingsStore.save(appSettingsStore.get().copy(alwaysShowAgents = false))
            }
        }
    }

    // Time spent outside the app decides whether the welcome back popup is shown.
    private fun checkBackgroundTime() {
        // Skipped while an ad is started, so returning from an ad neither shows welcome back nor
        // sets adPending. -1 marks "no timestamp", and the reset makes each background period
        // count once.
        if (adsManager.state() != AdState.AD_STARTED) {
            if (persistence.backgroundTimestamp() != -1L) {
                val currentTime = System.currentTimeMillis()
                val fakeQuitInterval = currentTime - persistence.backgroundTimestamp()
                persistence.setBackgroundTimestamp(-1L)

                // With welcomeBackIntervalSeconds of 600, the threshold is 600000 ms. A 900000 ms
                // absence shows the popup, and a 300000 ms absence sets adPending instead.
                if (remoteConfig.isWelcomeBackEnabled() &&
                    fakeQuitInterval >= (remoteConfig.welcomeBackIntervalSeconds() * 1000))
                    showWelcomeBackIfEligible()
                else
                    adPending = true
            } else {
                adPending = true
            }
        }
    }

    private fun showWelcomeBackIfEligible() {
        // With ads disabled and an ads-only config, nothing is queued and adPending is not set.
        if (!adsEnabled && remoteConfig.isWelcomeBackAdsOnly()) return

        // zip waits for both calls. Any failure goes to the error screen, and adPending stays
        // unchanged.
        disposables.add(Singles.zip(rentService.welcomeRent(), portfolio2Service.getRentExtensions())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (rentResponse, extensions) ->
                    with(rentResponse) {
                        // The popup is queued only when there is rent to collect; the flag tells
                        // it whether more than one rent extension is hired.
                        if (availableToCollect > 0) {
                            val welcomeBackModel =
                                WelcomeBackModel(availableToCollect, extensions.current.size > 1)
                            queueManager.add(
                                WelcomeBackActivity.createIntent(
                                    this@MainActivity, welcomeBackModel
                                ), "WELCOME_BACK"
                            )
                        }
                    }

                    // Runs whether or not a popup was queued, so the special offer check follows
                    // on a later resume.
                    handler.postDelayed({ adPending = true }, 1000)
                },
                ::complain
            )
        )
    }

    /**
     * When the permission is missing, the result arrives in onRequestPermissionsResult under
     * request code 345.
     */
    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 345)
        } else {
            locationPermissionRelay.accept(true)
        }
    }

    private fun playSoundIfExpanded(tag: String) {
        // No click plays when the tab's fragment already exists, so repeated taps on the current
        // tab stay silent.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED &&
            supportFragmentManager.findFragmentByTag(tag) == null
        ) {
            // Sheet is already expanded and a new tab is opened in it
            audioPlayer.playClick()
        }
    }

    private fun addMapFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // Tagged with the simple class name, unlike the tabs, which use the full class name.
        transaction.add(binding.content.root.id, mapFragment, MapFragment::class.java.simpleName)
        transaction.commit()
    }

    private fun refreshBalance() {
        disposables.add(balanceRepo.refreshBalance()
            .ignoreElement()
            .subscribe(EmptyActionA, ::complain)
        )
    }

    private fun refreshPlayerProfile() {
        disposables.add(
            playerProfileRepo.getProfile(true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(IgnoreProfileConsumer, ::complain)
        )
    }

    /**
     * Runs one second after each onStart. Bank products become SKU strings, billing connects, and
     * once ready it observes purchases. SKU details are queried only while bankRepo.skuDetails is
     * null.
     */
    private fun loadBillingSkus() {
        handler.postDelayed({
            disposables.add(bankRepo.products()
                .flatMap(ProductListToObservable)
                .map(ProductSkuMapper)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ skuList ->
                    billingManager.connect(this)
                    billingManager.whenReady {
                        billingManager.observePurchases(disposables)

                        if (bankRepo.skuDetails == null) {
                            val offerProductIds = specialOffersRepo.offers()
                                ?.flatMap { offer -> offer.bundles.mapNotNull { it.sku } } ?: listOf()
                            // Bank SKUs a, b plus offer SKUs b, c give the query [a, b, c], with
                            // duplicates removed.
                            billingManager.querySkuDetails((skuList + offerProductIds).distinct()) { details ->
                                bankRepo.skuDetails = details

                                // Each offer bundle gets the matching price, or null when the
                                // details lack its SKU or are null.
                                specialOffersRepo.offers()?.forEach { offer ->
                                    offer.bundles.forEach { product ->
                                        product.price =
                                            details?.firstOrNull { product.sku == it.sku }?.price
                                    }
                                }
                            }
                        }
                    }
                }, ErrorLogConsumerD))
        }, 1000)
    }

    private fun registerPushToken() {
        disposables.add(
            pushManager.tokens()
                .flatMapCompletable { pushManager.registerToken(it) }
                .subscribe(EmptyActionB, ::complain)
        )
    }

    private fun observePortfolioChanges() {
        // Each emission fetches only the first portfolio value and discards it. The inner
        // subscription is also held in disposables.
        disposables.add(portfolioChange.subscribe({
            portfolioRepository.portfolio()
                .firstOrError()
                .applySchedulers()
                .subscribe(PortfolioListConsumer, ::complain)
                .let { disposables.add(it) }
        }, ApiErrorHandler::log)
        )
        // Accepted after subscribing so this subscription receives the startup emission.
        portfolioChange.accept(Unit)
    }

    private fun observeAgentState() {
        disposables.add(agentRepo.agentActive()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // When the agent is active, the buy-properties icon and title switch to the agent
                // versions, and they switch back when it is not.
                binding.bottomNavigation.menu.findItem(R.id.buyproperties)?.apply {
                    icon = ContextCompat.getDrawable(
                        this@MainActivity,
                        if (it) R.drawable.ic_bp_agent
                        else R.drawable.ic_bproperties_off
                    )
                    title = LocalisationManager.getString(
                        this@MainActivity,
                        if (it) R.string.agent_title
                        else R.string.bottom_navigation_buy_properties_label
                    )
                }
            }, ::complain)
        )
    }

    /**
     * The buy-properties title is left to observeAgentState, which sets it on every agent state.
     */
    private fun updateNavigationTitles() {
        binding.bottomNavigation.menu.findItem(R.id.portfolio)
            ?.title = LocalisationManager.getString(this, R.string.bottom_navigation_portfolio_label)
        binding.bottomNavigation.menu.findItem(R.id.dashboard)
            ?.title = LocalisationManager.getString(this, R.string.bottom_navigation_dashboard_label)
        binding.bottomNavigation.menu.findItem(R.id.marketplace)
            ?.title = LocalisationManager.getString(this, R.string.bottom_navigation_marketplace_label)
        binding.bottomNavigation.menu.findItem(R.id.leaderboard)
            ?.title = LocalisationManager.getString(this, R.string.bottom_navigation_leaderboard_label)
    }

    private fun processReferralLink(referrerId: String) {
        // Each reward becomes a popup model: a referrer popup when the referrer is present,
        // otherwise a campaign popup.
        disposables.add(referralService
            .openLink(ReferralRequest(linkManager.parseReferralParams(referrerId)))
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.rewards.map { reward ->
                    if (response.referrerPlayer != null) {
                        response.referrerPlayer?.let { referrerPlayer ->
                            RewardPopupModel.forReferrer(
                                this,
                                reward,
                                referrerPlayer.name
                            )
                        }
                    } else {
                        RewardPopupModel.forCampaign(
                            this,
                            reward,
                            remoteConfig.campaignConfig()?.campaigns?.get(response.campaignID)
                                ?: response.campaignID
                        )
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Null models are skipped. The link is marked handled after the popups are queued.
                it.forEach { result -> if (result != null) openLinkResult(result) }
                linkManager.markHandled(referrerId)
            }, {
                // When ApiErrorHandler handles the error, its action marks the link handled.
                // Otherwise the error screen appears and the link stays pending.
                if (!ApiErrorHandler.handle(it, binding.mainRoot, { linkManager.markHandled(referrerId) }))
                    complain(it)
            })
        )
    }

    private fun processDynamicLinks() {
        linkManager.handleDynamicLinks()
    }

    /**
     * Called once from onCreate for each stored pending link.
     */
    private fun processPendingReferrals() = persistence.pendingReferralLinks().forEach(::processReferralLink)

    /**
     * The REFERRAL tag is launched through PopupLauncher when its turn comes.
     */
    private fun openLinkResult(result: RewardPopupModel) {
        queueManager.add(
            RewardsPopupActivity.createIntent(this, result),
            "REFERRAL"
        )
    }

    /**
     * Only the coins field is set. The cash field is left to its default.
     */
    private fun updateCoinsToolbar(coins: Int) {
        toolbarUpdateRelay.accept(ToolbarUpdate(coins = coins))
    }

    private fun updateCashToolbar(cash: Long) {
        toolbarUpdateRelay.accept(ToolbarUpdate(cash = cash))
    }

    /**
     * The flag is written from an io thread and read on the main thread by
     * showWelcomeBackIfEligible.
     */
    private fun subscribeAdsFlag() {
        disposables.add(adsManager.adsEnabledUpdates().observeOn(Schedulers.io())
            .subscribe({ value ->
                adsEnabled = value
            }, ::complain)
        )
    }

    /**
     * Called with 500 ms after navigation, and with 1000 ms on resume when adPending is set.
     */
    private fun scheduleSpecialOfferCheck(delay: Long) {
        handler.postDelayed({ specialOfferRepo.checkSpecialOffer() }, delay)
    }

    // A tab that is already shown collapses the sheet; otherwise the sheet opens.
    private fun getTabSheetState(tag: String) = if (supportFragmentManager.findFragmentByTag(tag) != null &&
        bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED)
        BottomSheetBehavior.STATE_COLLAPSED
    else
        BottomSheetBehavior.STATE_EXPANDED

    /**
     * replace removes whatever the container holds and adds the new fragment under tag. The tag
     * lookups in getTabSheetState and playSoundIfExpanded depend on it.
     */
    private fun replaceFragment(baseFragmentId: Int, fragment: Fragment, tag: String) {
        try {
            val transaction = supportFragmentManager.beginTransaction()

            transaction.replace(baseFragmentId, fragment, tag)

            transaction.commit()
        } catch (ex: IllegalStateException) {
        }
    }

    /**
     * A no-op completion for refreshBalance, where only errors matter.
     */
    private object EmptyActionA: Action {
        override fun run() = Unit

    }

    /**
     * A no-op completion for push token registration.
     */
    private object EmptyActionB: Action {
        override fun run() = Unit

    }

    /**
     * These four consumers are identical. Each passes the error to ErrorHandler.handle and does
     * not rethrow, so the error ends there.
     */
    private object ErrorLogConsumerA: Consumer<Throwable> {
        override fun accept(error: Throwable) =
            ErrorHandler.handle(error)
    }

    private object ErrorLogConsumerB: Consumer<Throwable> {
        override fun accept(error: Throwable) =
            ErrorHandler.handle(error)
    }

    private object ErrorLogConsumerC: Consumer<Throwable> {
        override fun accept(error: Throwable) =
            ErrorHandler.handle(error)
    }

    private object ErrorLogConsumerD: Consumer<Throwable> {
        override fun accept(error: Throwable) =
            ErrorHandler.handle(error)
    }
    /**
     * Discards the refreshed profile.
     */
    private object IgnoreProfileConsumer: Consumer<PlayerProfile> {
        override fun accept(profile: PlayerProfile) = Unit

    }

    /**
     * The lazy initializer for mapFragment, creating one MapFragment.
     */
    private object DefaultMapSupplier: (() -> MapFragment) {
        override fun invoke(): MapFragment =
            MapFragment.create()

    }


    /**
     * Turns the product list into a stream of single products for the SKU mapping.
     */
    private object ProductListToObservable: Function<List<Product>, ObservableSource<out Product>> {
        override fun apply(t: List<Product>): ObservableSource<out Product> =
            Observable.fromIterable(t)
    }

    /**
     * Maps each product to the SKU of its inAppId.
     */
    private object ProductSkuMapper: Function<Product, String> {
        override fun apply(t: Product): String =
            t.inAppId.sku
    }



    /**
     * Discards the portfolio list loaded on each portfolio change.
     */
    private object PortfolioListConsumer: Consumer<List<PortfolioEntry>> {
        override fun accept(entries: List<PortfolioEntry>?) = Unit
    }
}
