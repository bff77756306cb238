/*
 * Lets the player offer to buy shares of a venue from another player, starting from a serializable
 * view model that the companion's builders put into the launching intent. onCreate calls
 * setupViews, which binds that model, resolves the venue level and background, and merges the
 * config, balance and trend into it. It also wires the buttons, text field and seek bar so that
 * each change passes through updateModel, which puts a changed copy of the bound model back into
 * the binding. Pressing the offer button either sends the offer or opens the bank, depending on
 * the model's canAfford. Every subscription is held in one CompositeDisposable that is cleared in
 * onDestroy, and failures show an error screen whose retry runs setupViews again.
 */
package com.talratro.landlordgo.base.offer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.Toast

import androidx.databinding.DataBindingUtil

import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.databinding.MakePropertyOfferBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.model.Shareholder
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.base.propertyicon.PropertyIconManager
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.trend.TrendRepository
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.util.formatAsTitle
import com.talratro.landlordgo.base.rx.withLoading
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.RxSeekBar
import com.jakewharton.rxbinding2.widget.RxTextView
import android.graphics.Color
import com.talratro.landlordgo.base.venue.Venue2

import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MakePropertyOfferActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    /**
     * The layout is set as the content view on first access, which is the model assignment in
     * setupViews; NONE skips locking, so it must be touched only from the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<MakePropertyOfferBinding>(
            this,
            R.layout.make_property_offer
        )
    }

    /**
     * The model exactly as sent in the intent; it is never replaced, so the live, edited state is
     * binding.model, and this field is only relied on for values that copies keep unchanged, such
     * as the venue.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra(MakePropertyOfferViewModel::class.java.name) as MakePropertyOfferViewModel
    }

    @Inject
    lateinit var configManager: ConfigManager

    @Inject
    lateinit var service: OfferService

    @Inject
    lateinit var portfolio2Service: Portfolio2Service

    /**
     * Opened by showBank when the current model says the player cannot afford the offer.
     */
    @Inject
    lateinit var bankActivityClass: Class<out Activity>

    @Inject
    lateinit var balanceRepo: BalanceRepository

    /**
     * Receives negative cash and coin deltas after a successful offer.
     */
    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var iconManager: PropertyIconManager

    @Inject
    lateinit var trendRepository: TrendRepository

    /**
     * Holds every subscription made here so that onDestroy can cancel them all at once.
     */
    private val disposables = CompositeDisposable()

    companion object {

        private fun buildIntent(context: Context, viewModel: MakePropertyOfferViewModel): Intent {
            // Create intent to start activity
            val intent = Intent(context, MakePropertyOfferActivity::class.java)
            // The extra is keyed by the view model's class name, which is what viewModel
            // reads back.
            intent.putExtra(viewModel::class.java.name, viewModel)
            return intent
        }

        // A null venueLevel makes loadVenueLevel look the level up through portfolio2Service; a
        // non-null one is used directly.
        fun createIntent(
            context: Context,
            shareholder: Shareholder,
            venue: Venue2,
            venueLevel: Int?
        ) =
            buildIntent(
                context,
                MakePropertyOfferViewModel(
                    playerId = shareholder.player.id,
                    shareValue = shareholder.shareValue,
                    desiredShares = shareholder.shares,
                    venue = venue,
                    ownershipLevel = venueLevel
                )
            )

        // The ownership level is always null here, so the level is always fetched after launch.
        fun createIntentForPortfolio(
            context: Context,
            playerId: String,
            portfolioEntry: PortfolioEntry
        ) =
            buildIntent(
                context,
                MakePropertyOfferViewModel(
                    playerId = playerId,
                    venue = portfolioEntry.venue(),
                    shareValue = portfolioEntry.shareValue,
                    desiredShares = portfolioEntry.shares,
                    ownershipLevel = null
                )
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup view
        setupViews()
    }

    /**
     * Disposing first stops pending network results from updating the binding of a destroyed
     * activity.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * A missing category name becomes an empty string before title formatting; the icon depends on
     * both the category and the level, so both are set in the same model copy.
     */
    private fun applyVenueLevel(venueLevel: Int) {
        val category = configManager.categoryName(viewModel.venue.categoryId) ?: ""
        updateModel {
            val propertyDisplayResource = iconManager.iconFor(viewModel.venue.categoryId, venueLevel)
            it.copy(
                ownershipLevel = venueLevel,
                categoryName = formatAsTitle(category),
                propertyDisplayResource = propertyDisplayResource
            )
        }
    }

    /**
     * Does nothing while no model is bound.
     */
    private fun submitOffer() {
        binding.model?.apply {
            if (canAfford) {
                makeOffer(this)
            } else {
                showBank(this)
            }
        }
    }

    /**
     * The retry action calls setupViews, which binds the model from the intent again, so changes
     * the player made before the error are replaced.
     */
    private fun complain(error: Throwable) {
        showErrorScreen(error, binding.offerRoot, { setupViews() }, supportFragmentManager)
    }

    /**
     * On success it shows a toast, tracks the response id, and sends the toolbar the negated
     * costs, e.g. offerValue 5000 and offerCoinCost 2 give ToolbarUpdate(-5000, -2); a null coin
     * cost counts as 0. The activity finishes only after the cash animation completes.
     */
    private fun makeOffer(viewModel: MakePropertyOfferViewModel) {
        val sub = service.makeOffer(
            MakeOfferRequest(
                viewModel.playerId,
                viewModel.venue.id, viewModel.selectedShares, PropertyOffer.Offer(viewModel.offerValue)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(binding::setLoading)
            .subscribe({
                // Notify
                Toast.makeText(
                    this,
                    LocalisationManager.getString(this, R.string.offer_sent),
                    Toast.LENGTH_SHORT
                ).show()
                // Fire analytics event
                analyticsManager.trackOfferMade(it.id, viewModel)
                // Update toolbar
                toolbarUpdateRelay.accept(
                    ToolbarUpdate(-viewModel.offerValue, -(viewModel.offerCoinCost ?: 0))
                )
                // Animates a loss of cash
                CashCoinsAnimator.animateFromView(binding.makeOfferButton, binding.cashCoinsAnimation, this::finish)
            }, { complain(it) })
        // Kept so that onDestroy cancels a request still in flight.
        disposables.add(sub)
    }

    /**
     * Reads the bound model, so it returns early if setupViews has not assigned one yet.
     */
    private fun loadVenueLevel() {
        val viewModel = binding.model
        viewModel ?: return
        applyBackgroundGradient()
        if (viewModel.ownershipLevel == null) {
            // Only this venue's id is requested; a missing map entry or a missing levelUp falls
            // back to level 1.
            portfolio2Service.venueOwnerships(listOf(viewModel.venue.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it[viewModel.venue.id]?.levelUp?.venueLevel ?: 1 }
                .subscribe({
                    // Set venue ownership level
                    applyVenueLevel(it)
                }, { throwable ->
                    complain(throwable)
                }).let { disposables.add(it) }
        } else {
            applyVenueLevel(viewModel.ownershipLevel!!)
        }
    }

    /**
     * Nothing happens when the config has no colour for the category; otherwise the background
     * fades from that colour at the top to the root view's solid colour.
     */
    private fun applyBackgroundGradient() {
        configManager.categoryColor(viewModel.venue.categoryId)?.let { Color.parseColor(it) }?.also { colour ->
            //Set gradient
            try {
                binding.backgroundGradient.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    listOf(
                        colour,
                        binding.offerRoot.solidColor
                    ).toIntArray()
                ).apply {
                    val radius = resources.getDimension(R.dimen.offer_corner_radius)
                    // The first four values are the x and y radii of the top-left and top-right
                    // corners, so only the top corners are rounded.
                    setCornerRadii(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f))
                }
            } catch (throwable: IllegalStateException) {
                // Only IllegalStateException is caught and reported; the background is then left
                // as it was.
                ErrorHandler.handle(throwable)
            }
        }
    }

    /**
     * The model must be bound before loadVenueLevel and the streams below, because each of them
     * reads or updates binding.model, and updateModel does nothing while it is null.
     */
    private fun setupViews() {
        binding.model = viewModel
        // Load data
        loadVenueLevel()
        // Set default state
        binding.seekBar.progress = 1
        // Listen for dismisses so that we can finish the activity
        binding.dismissibleLayout.setOnDismissListener { finish() }
        // Fetch config
        configManager.getConfig()
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.propertyOffersConfig }
            .subscribe({ config ->
                binding.categoryIcon = iconManager.categoryIcon(viewModel.venue.categoryId)
                // Update viewModel
                updateModel {
                    // Replaces the offer range factors and the coin cost in the current copy, so
                    // shares or values changed before the config arrived are kept.
                    it.copy(
                        minOfferFactor = config.minimalOfferFactor,
                        maxOfferFactor = config.maximalOfferFactor,
                        offerCoinCost = config.offerCostInCoins
                    )
                }
            }, { throwable ->
                complain(throwable)
            }).let { disposables.add(it) }
        // Listen for presses
        binding.sharesPlusButton.clicks()
            .subscribe { updateModel { it.incrementShares() } }
            .let { disposables.add(it) }
        binding.sharesMinusButton.clicks()
            .subscribe { updateModel { it.decrementShares() } }
            .let { disposables.add(it) }
        // Returning false leaves the editor action to the keyboard's default handling.
        binding.userInput.setOnEditorActionListener { _, _, _ -> return@setOnEditorActionListener false }
        binding.valuePlusButton.clicks()
            .subscribe { updateModel { it.incrementValue() } }
            .let { disposables.add(it) }
        binding.valueMinusButton.clicks()
            .subscribe { updateModel { it.decrementValue() } }
            .let { disposables.add(it) }
        // Use the text to get the value

        RxTextView.textChanges(binding.userInput)
            .skipInitialValue()
            .map { binding.userInput.text.toString() }
            .map { AmountFormatter.parse(it) ?: 0L }
            .subscribe { newValue: Long? ->
                newValue ?: return@subscribe
                // Keeps the cursor at the end of the text after every change.
                binding.userInput.setSelection(binding.userInput.text.toString().length)
                // For example, if the text parses to 1500, the model changes only when the text
                // equals the PLAIN formatting of 1500.
                val numberStr = AmountFormatter.format(newValue, AmountFormatter.Style.PLAIN)
                if (binding.userInput.text.toString() == numberStr) {
                    // Text that cannot be parsed counts as 0. The model changes only when the text
                    // is the PLAIN formatting of the parsed amount, as the player types it.
                    updateModel { it.copy(enteredAmountValue = newValue) }
                }
            }.let { disposables.add(it) }
        // userChanges ignores programmatic changes, such as the progress being set to 1 above, and
        // skipInitialValue drops the value emitted on subscribe.
        RxSeekBar.userChanges(binding.seekBar)
            .skipInitialValue()
            .subscribe { updateModel { model -> model.withProgress(it) } }
            .let { disposables.add(it) }
        binding.makeOfferButton.clicks()
            .subscribe { submitOffer() }
            .let { disposables.add(it) }
        // Fetch balance
        balanceRepo.balance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balance -> updateModel { it.copy(balance = balance) } }, { complain(it) })
            .let { disposables.add(it) }
        // Like the balance, the trend arrives asynchronously and is merged into whatever model
        // copy is current at that time.
        trendRepository.trend()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ trend -> updateModel { it.copy(trend = trend) } }, { complain(it) })
            .let { disposables.add(it) }
    }

    /**
     * The model argument is not used; the bank activity is started with no extras.
     */
    private fun showBank(viewModel: MakePropertyOfferViewModel) {
        // Go to the bank
        startActivity(Intent(this, bankActivityClass))
    }

    /**
     * No-op while no model is bound; otherwise the copy returned by update becomes the bound
     * model, e.g. a plus press turns the current model into incrementShares() of it.
     */
    private fun updateModel(update: (MakePropertyOfferViewModel) -> MakePropertyOfferViewModel) =
        binding.model?.let { binding.setModel(update(it)) }
}
