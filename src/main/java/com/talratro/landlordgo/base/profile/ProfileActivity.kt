/*
 * Shows a player's profile screen with the profile header and avatar, collected items, portfolio
 * and achievements, for either the stored player or the player id passed in the intent. Each
 * onStart fires four independent loads, and every subscription goes into one CompositeDisposable
 * that is disposed in onDestroy. The collection and portfolio loads zip two sources, map them on
 * the io scheduler and switch to the main thread before writing to the binding. Profile,
 * collection and portfolio failures open the error screen, while achievement failures go to
 * ErrorHandler. Tapping the portfolio header either toggles its section or, once a long list was
 * cut short, opens a popup with every item.
 */
package com.talratro.landlordgo.base.profile

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.achievement.AchievementRepository
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.collection.CollectionsService
import com.talratro.landlordgo.base.collection.ProfileCollectedItemViewModel
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.databinding.ItemProfileCollectionBinding
import com.talratro.landlordgo.base.databinding.ProfileBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.adapter.DataBindingRecyclerAdapter
import com.talratro.landlordgo.base.decoration.SpacingDecoration
import com.talratro.landlordgo.base.offer.MakePropertyOfferActivity
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.portfolio.OtherPlayerPortfolioItemViewModel
import com.talratro.landlordgo.base.portfolio.PortfolioService
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.base.propertyicon.PropertyIconManager
import com.talratro.landlordgo.base.rx.withLoading
import com.talratro.landlordgo.base.trend.TrendRepository
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProfileActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    companion object Navigator {
        private const val ARG_PLAYER_ID = "PLAYER_ID"

        /**
         * A null playerId still puts the extra, but reading it back yields null, so the screen
         * falls back to the stored player's own id.
         */
        fun newIntent(context: Context, playerId: String?): Intent {
            return Intent(context, ProfileActivity::class.java)
                .apply { putExtra(ARG_PLAYER_ID, playerId) }
        }
    }

    @Inject
    lateinit var playerProfileRepo: ProfileRepository
    @Inject
    lateinit var playerService: PlayerService
    @Inject
    lateinit var persistence: Persistence
    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var achievementRepo: AchievementRepository
    @Inject
    lateinit var collectionsService: CollectionsService
    @Inject
    lateinit var configManager: ConfigManager
    @Inject
    lateinit var portfolioService: PortfolioService
    @Inject
    lateinit var trendRepository: TrendRepository
    @Inject
    lateinit var iconManager: PropertyIconManager

    /**
     * The first access calls setContentView, so the layout is inflated by setupCloseButton during
     * onCreate; the lazy does no locking.
     */
    private val binding: ProfileBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ProfileBinding>(this, R.layout.profile)
    }
    /**
     * Holds every load subscription; once disposed in onDestroy, any later add is disposed at once
     * instead of running.
     */
    private val disposables = CompositeDisposable()

    /**
     * A missing or null extra falls back to persistence.playerId, which makes the screen show the
     * player's own profile.
     */
    private val playerId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(ARG_PLAYER_ID) ?: persistence.playerId
    }

    /**
     * Picks the own-player or by-id source in each load and is passed to every portfolio row.
     */
    private val isOwnProfile: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        playerId == persistence.playerId
    }

    /**
     * Set only after a portfolio of 20 or more items loads; while non-null it holds the full list
     * and makes the header open the popup instead of toggling.
     */
    private var portfolioItems: List<OtherPlayerPortfolioItemViewModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCloseButton()
        setupPortfolioToggle()
        setupAchievementsToggle()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The loads run on every start, so returning to the screen refreshes all four sections.
     */
    override fun onStart() {
        super.onStart()
        loadProfile()
        loadCollections()
        loadPortfolio()
        loadAchievements()
    }

    override fun onBackPressed() {
        // An open property card gets the first chance to consume back; only if it declines does
        // the activity close.
        if (!PropertyCardFragment.handleBackPressed(supportFragmentManager)) {
            super.onBackPressed()
        }
    }

    private fun setupCloseButton() {
        binding.closeButton.setOnClickListener {
            finish()
        }
    }

    private fun setupPortfolioToggle() {
        val view = binding.otherPlayerPortfolioView.portfolioRoot
        binding.otherPlayerPortfolioView.portfolioHeader.setOnClickListener {
            if (portfolioItems != null) {
                openPortfolioPopup()
            } else {
                // switch the section between its start and end states
                if (view.currentState == R.id.start) {
                    // The transition set just before decides the direction, since both branches
                    // end with transitionToEnd.
                    view.setTransition(R.id.end)
                    view.transitionToEnd()
                } else if (view.currentState == R.id.end) {
                    view.setTransition(R.id.start)
                    view.transitionToEnd()
                }
            }

        }
    }

    private fun setupAchievementsToggle() {
        val view = binding.otherPlayerAchievementsView.otherPlayerAchievementsRoot
        binding.otherPlayerAchievementsView.achievementsHeader.setOnClickListener {
            // switch the section between its start and end states
            if (view.currentState == R.id.start) {
                view.setTransition(R.id.end)
                view.transitionToEnd()
            } else if (view.currentState == R.id.end) {
                view.setTransition(R.id.start)
                view.transitionToEnd()
            }
        }
    }

    private fun loadProfile() {
        // Own profile takes the first emission of the repository stream; other players are fetched
        // by id.
        val profileSource = if (isOwnProfile) {
            playerProfileRepo.getProfile(false).firstOrError()
        } else {
            playerService.profile(playerId)
        }
        disposables.add(
            profileSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        binding.setProfile(it)
                        // The avatar is derived from the same profile object that was just bound.
                        binding.setAvatar(Avatar.fromProfile(it, true))
                    },
                    ::complain
                )
        )
    }

    private fun loadCollections() {
        val collectionsSource = if (isOwnProfile) {
            collectionsService.ownCollections()
        } else {
            collectionsService.collections(playerId)
        }
        disposables.add(
            (
                Singles.zip(collectionsSource, configManager.getConfig())
                    .subscribeOn(Schedulers.io())
                    .map { (list, config) ->
                        list.mapNotNull { collected ->
                            val collection = config.collections[collected.id]
                            // Collected items whose id has no entry in config.collections are
                            // dropped by mapNotNull, so fewer cells can show than the source
                            // returned.
                            collection?.let { config ->
                                ProfileCollectedItemViewModel(
                                    collected,
                                    config,
                                    compact = true
                                )
                            }
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                .withLoading(binding.otherPlayerCollectionsView::setLoading)
            ).subscribe(
                { viewModels ->
                    // max span count is 4, min span count is 1
                    val viewModelCount = viewModels.size
                    // Column count is clamped to 1..4 and an empty list also gets 4: 7 items give
                    // 4 columns, 2 give 2, 0 give 4, keeping GridLayoutManager's span count above
                    // zero.
                    val itemCount = when {
                        viewModelCount > 4 -> 4
                        viewModelCount < 1 -> 4
                        else -> viewModelCount
                    }
                    with(binding.otherPlayerCollectionsView.collectionsList) {
                        val spacing = resources.getDimensionPixelSize(R.dimen.profile_collected_spacing)
                        // onStart reloads on every start, so without this check another spacing
                        // decoration would stack on each reload.
                        if (itemDecorationCount == 0) addItemDecoration(SpacingDecoration(spacing))
                        // Each load replaces both the layout manager and the adapter rather than
                        // updating the old ones.
                        layoutManager = GridLayoutManager(this@ProfileActivity, itemCount)
                        adapter = DataBindingRecyclerAdapter<ItemProfileCollectionBinding, ProfileCollectedItemViewModel>(viewModels, R.layout.item_profile_collection) { row, model -> row.model = model }
                    }
                },
                ::complain
            )
        )
    }

    private fun loadPortfolio() {
        disposables.add(
            (
                Singles.zip(portfolioService.portfolio(playerId), trendRepository.trend().firstOrError())
                    .subscribeOn(Schedulers.io())
                    .map { (positions, trend) ->
                        var totalShares = 0L
                        // totalShares is summed as a side effect while building the rows, in a
                        // Long.
                        val items = positions.map { entry ->
                            totalShares += entry.shares
                            OtherPlayerPortfolioItemViewModel(
                                entry,
                                iconManager.icon(entry.venue().categoryId, trend),
                                { item -> showMakeOfferActivity(item) },
                                isOwnProfile
                            )
                        }
                        // numberOfProperties counts every position, even when the displayed list
                        // is later cut short.
                        PlayerPortfolio(
                            numberOfProperties = positions.size,
                            totalShares = totalShares,
                            items = items
                        )
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                .withLoading(binding.otherPlayerPortfolioView::setLoading)
            ).subscribe(
                { portfolio ->
                    with(binding.otherPlayerPortfolioView) {
                        setOnItemClick(::showMakeOfferActivity)
                        // long portfolios show only the first items; the full list opens in a popup
                        if (portfolio.items.size >= 20) {
                            // subList(0, 19) keeps 19 rows: with 25 positions the section shows 19
                            // while portfolioItems keeps all 25 for the popup.
                            setPortfolio(portfolio.copy(items = portfolio.items.subList(0, 19)))
                            portfolioItems = portfolio.items
                        } else {
                            setPortfolio(portfolio)
                        }
                    }
                },
                ::complain
            )
        )
    }

    private fun openPortfolioPopup() {
        // The portfolio root is the shared element, matched in the popup by its transitionName.
        val sceneTransition: ActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this,
            Pair.create(binding.otherPlayerPortfolioView.portfolioRoot, binding.otherPlayerPortfolioView.portfolioRoot.transitionName))
        // Does nothing until a portfolio has been bound to the section.
        binding.otherPlayerPortfolioView.getPortfolio()?.let {
            // The popup keeps the bound portfolio's totals but gets the full item list; with no
            // stored list the popup receives null.
            val popupPortfolio = portfolioItems?.let { items -> it.copy(items = items) }
            val intent = PortfolioListPopupActivity.createIntent(this, popupPortfolio, playerId)
            startActivity(intent, sceneTransition.toBundle())
        }
    }

    private fun showMakeOfferActivity(itemViewModel: OtherPlayerPortfolioItemViewModel) {
        // The offer targets the viewed player's id and the tapped row's entry.
        startActivity(MakePropertyOfferActivity.createIntentForPortfolio(this, playerId, itemViewModel.entry))
    }

    private fun loadAchievements() {
        // No subscribeOn or observeOn here, so the callback runs on whatever thread the repository
        // emits on.
        disposables.add(
            achievementRepo.achievements(
                playerId,
                !isOwnProfile,
                false
            )
                .subscribe(
                    {
                        binding.otherPlayerAchievementsView.setAchievements(it)
                    },
                    { ErrorHandler.handle(it) }
                )
        )
    }

    /**
     * The retry action reloads only the profile, whichever of the three loads failed.
     */
    private fun complain(error: Throwable) {
        showErrorScreen(
                error,
                binding.profileActivityRoot,
                { loadProfile() },
                supportFragmentManager
        )
    }
}
