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
import com.talratro.landlordgo.base.logging.crash.CrashLogger
import com.talratro.landlordgo.base.model.Shareholder
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.base.propertyicon.IconManager
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.trend.TrendRepository
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.util.toCategoryLabel
import com.talratro.landlordgo.base.util.withLoading
import com.talratro.landlordgo.base.venue.Venue2

import javax.inject.Inject

class MakePropertyOfferActivity : i.b.f.b(), ErrorScreenHandler {

    /**
     * LazyThreadSafetyMode.NONE assumes main-thread access only. The first read of binding calls
     * setContentView, so the layout is inflated once even when setupViews runs again on retry.
     */
    private val bindingHolder = lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<MakePropertyOfferBinding>(
            this,
            R.layout.make_property_offer
        )
    }
    private val binding get() = bindingHolder.value

    private val viewModelHolder = lazy(LazyThreadSafetyMode.NONE) {
        // The key here must match the one written in buildIntent. The cast throws if the extra is
        // absent.
        intent.getSerializableExtra(MakePropertyOfferViewModel::class.java.name) as MakePropertyOfferViewModel
    }
    private val viewModel get() = viewModelHolder.value

    @Inject
    lateinit var configManager: ConfigManager

    @Inject
    lateinit var service: OfferService

    @Inject
    lateinit var portfolio2Service: Portfolio2Service

    @Inject
    lateinit var bankActivityClass: Class<out Activity>

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var toolbarUpdateRelay: h.f.d.d<ToolbarUpdate>

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var iconManager: IconManager

    @Inject
    lateinit var trendRepository: TrendRepository

    private val disposables = k.a.x.a()

    companion object {

        private fun buildIntent(context: Context, viewModel: MakePropertyOfferViewModel): Intent {
            // Create intent to start activity
            val intent = Intent(context, MakePropertyOfferActivity::class.java)
            // The extra is keyed by the view model's class name, which is what viewModelHolder
            // reads back.
            intent.putExtra(viewModel::class.java.name, viewModel)
            return intent
        }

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

    override fun onDestroy() {
        // Disposing first stops pending callbacks from touching views once the activity is torn
        // down.
        disposables.e()
        super.onDestroy()
    }

    private fun applyVenueLevel(venueLevel: Int) {
        // A category with no configured name falls back to an empty label.
        val category = ConfigManager.categoryName(viewModel.venue.categoryId) ?: ""
        updateModel {
            val propertyDisplayResource = iconManager.iconForLevel(viewModel.venue.categoryId, venueLevel)
            it.copy(
                ownershipLevel = venueLevel,
                categoryName = category.toCategoryLabel(),
                propertyDisplayResource = propertyDisplayResource
            )
        }
    }

    private fun submitOffer() {
        // With no bound model, pressing the button does nothing. An unaffordable offer opens the
        // bank instead of sending.
        binding.model?.apply {
            if (canAfford) {
                makeOffer(this)
            } else {
                showBank(this)
            }
        }
    }

    private fun complain(error: Throwable) {
        // Retrying reruns setupViews, which rebinds the model and restarts every stream.
        showErrorScreen(error, binding.offerRoot, { setupViews() }, supportFragmentManager)
    }

    private fun makeOffer(viewModel: MakePropertyOfferViewModel) {
        val sub = service.makeOffer(
            MakeOfferRequest(
                viewModel.playerId,
                viewModel.venue.id, viewModel.selectedShares, PropertyOffer.Offer(viewModel.offerValue)
            )
        )
            .y(k.a.i0.a.b())
            .t(k.a.w.c.a.a())
            .withLoading(binding::setLoading)
            .w({
                // Notify
                Toast.makeText(
                    this,
                    LocalisationManager.translate(this, R.string.offer_sent),
                    Toast.LENGTH_SHORT
                ).show()
                // Fire analytics event
                analyticsManager.trackOfferMade(it.id, viewModel)
                // Update toolbar
                toolbarUpdateRelay.g(
                    ToolbarUpdate(-viewModel.offerValue, -(viewModel.offerCoinCost ?: 0))
                )
                // Animates a loss of cash
                CashCoinsAnimator.animate(binding.makeOfferButton, binding.cashCoinsAnimation, this::finish)
            }, { complain(it) })
        // Registering the subscription lets onDestroy cancel an offer still in flight.
        disposables.b(sub)
    }

    private fun loadVenueLevel() {
        val viewModel = binding.model
        viewModel ?: return
        // The gradient depends only on the venue's category, so it is applied before the ownership
        // level is known.
        applyBackgroundGradient()
        // The portfolio entry point passes no level, so it is looked up. A venue missing from the
        // result, or with no levelUp, counts as level 1.
        if (viewModel.ownershipLevel == null) {
            portfolio2Service.venueOwnerships(listOf(viewModel.venue.id))
                .y(k.a.i0.a.b())
                .t(k.a.w.c.a.a())
                .s { it[viewModel.venue.id] }
                .w({
                    // Set venue ownership level
                    applyVenueLevel(it?.levelUp?.venueLevel ?: 1)
                }, { throwable ->
                    complain(throwable)
                }).let { disposables.b(it) }
        } else {
            // This branch runs only when ownershipLevel is non-null.
            applyVenueLevel(viewModel.ownershipLevel!!)
        }
    }

    private fun applyBackgroundGradient() {
        // A category without a configured colour leaves the background unchanged.
        ConfigManager.categoryColor(viewModel.venue.categoryId)?.let { h.g.a.b(it) }?.also { colour ->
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
                    // The radii are x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left. Only the top corners are rounded.
                    setCornerRadii(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f))
                }
            } catch (throwable: IllegalStateException) {
                // The failure is logged rather than thrown, so the screen still opens without the
                // gradient.
                CrashLogger.log(throwable)
            }
        }
    }

    private fun setupViews() {
        // This must run before loadVenueLevel, which returns early while binding.model is null.
        binding.model = viewModel
        // Load data
        loadVenueLevel()
        // Set default state
        binding.seekBar.progress = 1
        // Listen for dismisses so that we can finish the activity
        binding.dismissibleLayout.setOnDismissListener { finish() }
        // Fetch config
        configManager.config()
            .t(k.a.w.c.a.a())
            .s { it.propertyOffersConfig }
            .w({ config ->
                binding.categoryIcon = iconManager.categoryIcon(viewModel.venue.categoryId)
                // Update viewModel
                updateModel {
                    // Only the factors and coin cost come from config. Every other field keeps its
                    // current value.
                    it.copy(
                        minOfferFactor = config.minimalOfferFactor,
                        maxOfferFactor = config.maximalOfferFactor,
                        offerCoinCost = config.offerCostInCoins
                    )
                }
            }, { throwable ->
                complain(throwable)
            }).let { disposables.b(it) }
        // Listen for presses
        h.f.c.c.a.a(binding.sharesPlusButton)
            .l0(h.f.c.b.a.a)
            .B0 { updateModel { it.incrementShares() } }
            .let { disposables.b(it) }
        h.f.c.c.a.a(binding.sharesMinusButton)
            .l0(h.f.c.b.a.a)
            .B0 { updateModel { it.decrementShares() } }
            .let { disposables.b(it) }
        // Returning false leaves the editor action to the default handling.
        binding.userInput.setOnEditorActionListener { _, _, _ -> return@setOnEditorActionListener false }
        h.f.c.c.a.a(binding.valuePlusButton)
            .l0(h.f.c.b.a.a)
            .B0 { updateModel { it.incrementValue() } }
            .let { disposables.b(it) }
        h.f.c.c.a.a(binding.valueMinusButton)
            .l0(h.f.c.b.a.a)
            .B0 { updateModel { it.decrementValue() } }
            .let { disposables.b(it) }
        // Use the text to get the value

        h.f.c.d.f.a(binding.userInput)
            .Y0()
            .l0 { binding.userInput.text.toString() }
            .l0 { parseAmount(it) ?: 0L }
            .B0 { newValue: Long? ->
                newValue ?: return@B0
                val current = newValue
                // Typing keeps the cursor at the end of the text.
                binding.userInput.setSelection(binding.userInput.text.toString().length)
                val numberStr = AmountFormatter.format(newValue, AmountFormatter.Style.PLAIN)
                if (binding.userInput.text.toString() != numberStr) {
                    // Text that cannot be parsed counts as 0. The model changes only when the text
                    // differs from the PLAIN formatting of the parsed amount.
                    updateModel { it.copy(enteredAmountValue = current) }
                }
            }.let { disposables.b(it) }
        // The seek bar's current progress is applied on each emission, not only on user drags.
        h.f.c.d.e.a(binding.seekBar)
            .Y0()
            .B0 { updateModel { updateModel -> updateModel.withProgress(it) } }
            .let { disposables.b(it) }
        // submitOffer reads the model at press time, so it uses the latest shares and value.
        h.f.c.c.a.a(binding.makeOfferButton)
            .l0(h.f.c.b.a.a)
            .B0 { submitOffer() }
            .let { disposables.b(it) }
        // Fetch balance
        balanceRepo.balance()
            .F0(k.a.i0.a.b())
            .p0(k.a.w.c.a.a())
            .C0({ balance -> updateModel { it.copy(balance = balance) } }, { complain(it) })
            .let { disposables.b(it) }
        // Balance and trend keep emitting. Each emission replaces only its own field in the model.
        trendRepository.trend()
            .F0(k.a.i0.a.b())
            .p0(k.a.w.c.a.a())
            .C0({ trend -> updateModel { it.copy(trend = trend) } }, { complain(it) })
            .let { disposables.b(it) }
    }

    private fun showBank(viewModel: MakePropertyOfferViewModel) {
        // Go to the bank
        startActivity(Intent(this, bankActivityClass))
    }

    /**
     * Each update is applied to the currently bound model, so successive changes build on each
     * other. It does nothing while no model is bound.
     */
    private fun updateModel(update: (MakePropertyOfferViewModel) -> MakePropertyOfferViewModel) =
        binding.model?.let { binding.setModel(update(it)) }
}
