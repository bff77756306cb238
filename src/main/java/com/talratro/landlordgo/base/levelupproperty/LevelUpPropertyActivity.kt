/*
 * Shows a screen where the player pays cash, and possibly coins, to level up a venue, then calls
 * the level-up service and refreshes the balance. The launcher packs the property, portfolio
 * entry, collection id, trend and venue level into intent extras, which onCreate reads to build
 * the header state. setUpObservers wires the balance, the config and pay-button clicks, and a
 * click leads through a confirmation dialog to startPayment. startPayment animates the cost,
 * requests the level-up, then refreshes the balance, reports analytics once and finishes with
 * RESULT_OK. Every subscription goes into one CompositeDisposable that is disposed in onDestroy,
 * and errors are routed to complain.
 */
package com.talratro.landlordgo.base.levelupproperty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.model.PropertyDetails
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.propertyicon.PropertyIconManager
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.trend.Trend
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.databinding.ActivityLevelUpPropertyBinding
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.util.format.AmountFormatter
import org.threeten.bp.Duration
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class LevelUpPropertyActivity : AppCompatActivity(), ErrorScreenHandler {


    /**
     * The two serializable extras are stored under their runtime class names, which must match the
     * keys the lazy properties read back; the other three use fixed string keys read in onCreate
     * and startPayment.
     */
    companion object Launcher {
        @Suppress("LongParameterList")
        fun createIntent(
            context: Context,
            propertyDetails: PropertyDetails,
            portfolioEntry: PortfolioEntry,
            collectionId: String?,
            trend: Trend?,
            venueLevel: Int?,
        ): Intent {
            return Intent(context, LevelUpPropertyActivity::class.java).apply {
                putExtra(propertyDetails.javaClass.name, propertyDetails)
                putExtra(portfolioEntry.javaClass.name, portfolioEntry)
                putExtra("COLLECTION_ID_KEY", collectionId)
                putExtra("trend", trend)
                putExtra("venue_level", venueLevel)
            }
        }
    }

    @Inject
    lateinit var configManager: ConfigManager
    @Inject
    lateinit var balanceRepo: BalanceRepository
    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper
    @Inject
    lateinit var service: LevelUpService
    @Inject
    lateinit var persistence: Persistence
    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    /**
     * With LazyThreadSafetyMode.NONE, the first access inflates the layout and sets it as the
     * content view, so it must first happen on the main thread after super.onCreate, which
     * onCreate ensures.
     */
    private val binding: ActivityLevelUpPropertyBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityLevelUpPropertyBinding>(this, R.layout.activity_level_up_property)
    }

    /**
     * Throws IllegalStateException when the extra is missing or of another type; the first read
     * happens in onCreate.
     */
    private val propertyDetails: PropertyDetails by lazy {
        intent.getSerializableExtra(PropertyDetails::class.java.name) as? PropertyDetails
            ?: throw IllegalStateException()
    }

    private val portfolioEntry: PortfolioEntry by lazy {
        intent.getSerializableExtra(PortfolioEntry::class.java.name) as? PortfolioEntry
            ?: throw IllegalStateException()
    }

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var iconManager: PropertyIconManager

    /**
     * Keeps trackLevelUp to at most one call per activity instance, even if the refreshed balance
     * emits more than once.
     */
    private var analyticsSent = false

    private val disposables = CompositeDisposable()

    /**
     * The Boolean returned by add is ignored by onCreate.
     */
    private fun setUpToolbar(): Boolean {
        return disposables.add(appToolbarHelper.bind(this, binding.appToolbar))
    }

    /**
     * The retry action re-runs setUpObservers, which subscribes the balance, the config and the
     * button clicks again into the same disposables.
     */
    private fun complain(error: Throwable) {
        showErrorScreen(error, binding.mainContainer, { setUpObservers() }, supportFragmentManager)
    }

    /**
     * Returns silently when there is no finished level-up data or no cash cost, while the coin
     * cost stays optional; the button is hidden and the spinner shown while the dialog is open.
     */
    private fun showPayConfirmation() {
        val finishedMetaData = propertyDetails.levelUp.finished ?: return
        val cashAmount = finishedMetaData.costInCash ?: return
        val coinAmount = finishedMetaData.costInCoin
        updatePayState(false)
        // A null coin cost picks the cash-only message, and any coin cost picks the combined one.
        val message = if (coinAmount == null) {
            getString(
                R.string.levelupproperty_pay_confirmation_cash,
                AmountFormatter.formatAmount(cashAmount)
            )
        } else {
            getString(
                R.string.levelupproperty_pay_confirmation_cash_and_coins,
                    AmountFormatter.formatAmount(cashAmount),
                    AmountFormatter.formatCoins(coinAmount)
            )
        }
        AlertDialog.Builder(this).apply {
            setMessage(message)
            // A missing coin cost is passed as 0, which makes startPayment use the cash-only
            // animation.
            setPositiveButton(getString(R.string.action_pay)) { _, _ ->
                startPayment(
                    cashAmount,
                    coinAmount ?: 0
                )
            }
            // The cancel button and a dismiss by back or outside touch both bring the button back.
            setNegativeButton(getString(R.string.action_cancel)) { _, _ -> updatePayState(true) }
            setOnCancelListener { updatePayState(true) }

        }.create().show()
    }


    /**
     * INVISIBLE rather than GONE keeps the button's layout space while the spinner shows, and
     * enabled defaults to true.
     */
    fun updatePayState(showPayButton: Boolean, enabled: Boolean = true) {
        binding.payButton.apply {
            isEnabled = enabled
            visibility = if (showPayButton) View.VISIBLE else View.INVISIBLE
        }
        binding.activityIndicator.apply {
            visibility = if (showPayButton) View.GONE else View.VISIBLE
        }
    }

    /**
     * The network work is wrapped in doRequest and handed to CashAnimator, so the level-up request
     * only starts when the animator invokes it.
     */
    private fun startPayment(cashAmount: Long, coinAmount: Int) {
        val venue = portfolioEntry.venue()
        val doRequest: () -> Unit = {
            val leveledProperty = service.levelUp(venue.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            val request = leveledProperty
                .subscribe(
                    { _ ->

                        audioPlayer.playLevelUpSound()

                        // Runs only after the level-up succeeds, so the balance fetched afterwards
                        // reflects the payment.
                        val calculateNewBalance = balanceRepo.refreshBalance()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())

                        val updateBalance = calculateNewBalance.subscribe({ balance ->

                            // The trend value is only reported when the trend belongs to this venue
                            val portfolioTrend = intent.getSerializableExtra("trend") as Trend?
                            val trendVal =
                                if (portfolioTrend?.isVenueTrend(venue) == true) {
                                    // trendVal is 0.0 when the trend extra is absent or belongs to
                                    // another venue.
                                    portfolioTrend.trend
                                } else {
                                    0.0
                                }

                            // The venue level falls back to 1 when the extra is absent or was
                            // stored as null.
                            if (!analyticsSent) {
                                analyticsSent = true
                                analyticsManager.trackLevelUp(
                                    binding.state,
                                    trendVal,
                                    intent.getIntExtra("venue_level", 1),
                                    venue
                                )
                            }
                            // Stores the new balance, then returns RESULT_OK with an empty intent
                            // and closes the screen.
                            balanceRepo.updateBalance(balance)
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        }, { throwable -> complain(throwable) })

                        disposables.add(updateBalance)
                    }, { throwable -> complain(throwable) })

            disposables.add(request)
        }

        // The button stays visible but disabled, so it cannot start a second payment while this
        // one runs.
        updatePayState(showPayButton = true, enabled = false)
        // Deducts the cost from the toolbar before the server answers; a cost of 5000 cash and no
        // coins sends ToolbarUpdate(-5000, 0).
        toolbarUpdateRelay.accept(ToolbarUpdate(-cashAmount, -coinAmount))

        // Only a positive coin cost uses the combined cash-and-coins animation.
        if (coinAmount > 0) {
            CashAnimator.animateCashAndCoins(
                binding.payButton,
                binding.cashCoinsAnimation,
                doRequest
            )
        } else {
            CashAnimator.animateCash(binding.payButton, binding.cashCoinsAnimation, doRequest)
        }
    }

    /**
     * Sets up three independent subscriptions, each reporting its own error through complain.
     */
    private fun setUpObservers() {
        val calculateNewBalance = balanceRepo.balance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Pay is enabled only when both costs are covered; a missing coin cost counts as 0. For
        // example, a cost of 1000 cash and 2 coins against a balance of 1500 cash and 1 coin
        // disables it. Without finished data or a cash cost, the enabled state is left as it is,
        // but the toolbar balance is always updated.
        val updateBalance = calculateNewBalance.subscribe({ balance ->
            propertyDetails.levelUp.finished?.let {
                it.costInCash?.let { costInCash ->
                    binding.payButton.isEnabled =
                        costInCash <= balance.cash && (it.costInCoin
                            ?: 0) <= balance.coins
                }
            }
            binding.appToolbar.balance = balance
        }, { complain(it) })

        disposables.add(updateBalance)


        configManager.getConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ config ->
                binding.apply {
                    // Copies the current state and replaces only timeToLevel, using the first
                    // levelingTimes entry whose level equals the finished tier and parsing its
                    // ISO-8601 duration text. It becomes null when the tier is missing or no entry
                    // matches, and a null state stays null.
                    setState(
                        state?.copy(
                            timeToLevel =
                            propertyDetails.levelUp.finished?.tier?.toInt()?.let { level ->
                                config.venuesLeveling.levelingTimes.firstOrNull { it.level == level }?.time?.let { duration ->
                                    Duration.parse(duration)
                                }
                            }
                        )
                    )
                }

            }, { complain(it) }).also { disposables.add(it) }

        // Each click plays the click sound and opens the confirmation dialog.
        disposables.add(
            binding.payButton.clicks()
                .subscribe({
                    audioPlayer.playClick()
                    showPayConfirmation()
                }, { complain(it) })
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before super.onCreate, as Dagger Android requires for activities.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // The icon falls back to the default collection when no collection id was passed and to
        // level 1 when the finished tier is missing.
        val collectionId = intent.getStringExtra("COLLECTION_ID_KEY")
        with(binding) {
            val shareValue = portfolioEntry.shareValue
            val collection = collectionId ?: PropertyIcon.DEFAULT_COLLECTION
            val level = propertyDetails.levelUp.finished?.tier?.toInt() ?: 1
            setState(
                PropertyHeaderState(
                    propertyDetails,
                    shareValue,
                    portfolioEntry.shares,
                    iconManager.iconFor(collection, level)
                )
            )
            // The info panel shows until persistence reports that the level-up info has been seen.
            setShowInfo(persistence.isLevelUpInfoSeen().not())
        }

        // Both calls use binding, so they come after the state has been set on it.
        setUpToolbar()
        setUpObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close, menu)
        return true
    }

    override fun onDestroy() {
        // Disposing first stops pending callbacks from touching views or calling finish after
        // destruction.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Closing this way finishes without setting a result, so the caller receives the
            // default RESULT_CANCELED.
            R.id.action_close -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
