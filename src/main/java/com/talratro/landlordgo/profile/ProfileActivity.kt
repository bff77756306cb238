/*
 * Shows a player's profile in a three-tab pager (details, portfolio, achievements), either for the
 * player id passed in the intent or, when none is given, through the repository and persisted id.
 * onCreate injects dependencies, starts an achievements fetch whose result is discarded, binds the
 * toolbar, builds the pager and tab icons, then loads the profile into the data binding and picks
 * the requested initial page on a fresh start only. Every Rx subscription goes into one
 * CompositeDisposable that is disposed in onDestroy. Property-card callbacks and back presses go
 * to PropertyCardFragment, so an open card is closed before the activity.
 */
package com.talratro.landlordgo.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import co.evravan.getrent.R
import com.talratro.landlordgo.achievements.AchievementsFragment
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.achievement.AchievementRepository
import com.talratro.landlordgo.base.model.AchievementsResponse
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.profile.PlayerService
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.base.propertycard.PropertyCardDelegate
import com.talratro.landlordgo.databinding.ActivityProfileBinding
import com.talratro.landlordgo.portfolio.PortfolioFragment

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber
import javax.inject.Inject

class ProfileActivity : AppCompatActivity(),
    HasAndroidInjector,
    PropertyCardFragment.Listener,
    ErrorScreenHandler {

    /**
     * Discards the achievements emission; loadAchievements subscribes only to trigger the fetch.
     */
    private object EmptyConsumer : Consumer<AchievementsResponse> {
        override fun accept(t: AchievementsResponse) {}
    }

    /**
     * Supplying an error consumer keeps failures off RxJava's global onError path and sends them
     * to ErrorHandler instead.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler.handle(t)
        }
    }

    companion object IntentFactory {
        /**
         * Prefixed with the class name so these extras cannot clash with keys used by other
         * classes.
         */
        private val playerIdExtraKey = ProfileActivity::class.java.name + ".PLAYER_ID"
        private val initialPageExtraKey = ProfileActivity::class.java.name + ".INITIAL_PAGE"

        /**
         * A null playerId means the profile is loaded through the repository. initialPage is
         * stored as a Serializable Class; if it matches no page class, the pager stays on the
         * first page.
         */
        fun createIntent(
            context: Context,
            playerId: String? = null,
            initialPage: Class<out Fragment> = ProfileDetailsFragment::class.java
        ): Intent {
            return Intent(context, ProfileActivity::class.java).apply {
                putExtra(playerIdExtraKey, playerId)
                putExtra(initialPageExtraKey, initialPage)
            }
        }
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    override fun cardDelegate(): PropertyCardFragment.Delegate = propertyCardDelegate

    override fun closePropertyCard() = PropertyCardFragment.dismiss(supportFragmentManager)

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>
    @Inject
    lateinit var playerProfileRepo: ProfileRepository
    @Inject
    lateinit var playerService: PlayerService
    @Inject
    lateinit var persistence: Persistence
    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper
    @Inject
    lateinit var achievementRepo: AchievementRepository
    @Inject
    lateinit var propertyCardDelegate: PropertyCardDelegate

    /**
     * The first access calls setContentView, so the layout is inflated when onCreate first touches
     * binding. NONE is used because it is read only on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityProfileBinding>(this, R.layout.activity_profile)
    }
    private val disposables = CompositeDisposable()

    /**
     * Null when the intent carried no player id.
     */
    private val playerId: String? by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(playerIdExtraKey) }

    override fun showErrorScreen(
        error: Throwable,
        root: View,
        retryAction: () -> Unit,
        fragmentManager: FragmentManager?
    ) = super.showErrorScreen(error, root, retryAction, fragmentManager)

    override fun onBackPressed() {
        // A true result means an open card consumed the press, so the activity is not finished.
        if (PropertyCardFragment.handleBackPressed(supportFragmentManager)) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that fields are set before any fragments
        // restored there call cardDelegate or androidInjector.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // Does not touch the view, so it can start before the layout exists.
        loadAchievements()

        setSupportActionBar(binding.toolbarBinding.toolbarView)
        // The helper returns a Disposable that is released together with the profile
        // subscriptions.
        disposables.add(appToolbarHelper.bind(this, binding.toolbarBinding))

        // With this behavior, only the visible page reaches RESUMED and the others stay at
        // STARTED.
        val adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

            // Pages are built once and getItem hands back these instances. AchievementsFragment
            // needs an id, so it falls back to the persisted player id.
            val pages = listOf(
                ProfileDetailsFragment.newInstance(playerId),
                PortfolioFragment.newInstance(playerId),
                AchievementsFragment.newInstance(playerId ?: persistence.playerId)
            )

            // Index-aligned with pages and titles: entry 1 is the portfolio icon.
            val icons = listOf(
                R.drawable.ic_profile,
                R.drawable.ic_venues_off,
                R.drawable.ic_achiev
            )

            private val titles = listOf(
                R.string.profile_details_label,
                R.string.profile_portfolio_label,
                R.string.profile_achievements_label
            )

            // Count comes from pages, so icons and titles must have at least as many entries.
            override fun getCount() = pages.size

            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])

            override fun getItem(position: Int): Fragment = pages[position]
        }

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // This also fires when onCreate programmatically selects a non-first initial page.
                audioPlayer.playPageChange()
            }

        })

        binding.viewPager.adapter = adapter
        // Creates one tab per page, titled via getPageTitle, so icons can only be set after this
        // call.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // Setup tab icons
        val tabs = (0 until binding.tabLayout.tabCount).map {
            binding.tabLayout.getTabAt(it)
        }
        // zip stops at the shorter list; getTabAt may return null, hence the safe call.
        tabs.zip(adapter.icons).forEach { (tab, id) ->
            tab?.setIcon(ContextCompat.getDrawable(this, id))
        }

        loadProfile()

        // On recreation the ViewPager restores its own current page, so the intent's page is
        // applied only on a fresh start.
        if (savedInstanceState == null) {
            // A missing or non-Class extra becomes null, indexOf gives -1 and nothing is selected.
            // For example, PortfolioFragment::class.java matches index 1, so currentItem becomes
            // 1. Matching uses exact runtime classes, so subclasses do not match.
            val initialPage = intent.getSerializableExtra(initialPageExtraKey) as? Class<*>
            adapter.pages.map { it::class.java }.indexOf(initialPage)
                .takeIf { it != -1 }
                ?.let { binding.viewPager.currentItem = it }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close, menu)
        return true
    }

    override fun onDestroy() {
        // Disposing first stops pending loads from writing to the binding or showing error screens
        // after destroy.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun loadProfile() {
        // If an id was given, that player's profile is fetched from the service; otherwise the
        // repository's profile stream is used.
        val profileSource = playerId?.let { playerService.profile(it).toObservable() }
            ?: playerProfileRepo.getProfile(false)

        disposables.add(
            profileSource
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    binding::setProfile,
                    { error ->
                        Timber.e(error)
                        // Retry calls loadProfile again, which adds a fresh subscription to the
                        // same disposables.
                        showErrorScreen(
                            error,
                            binding.profileActivityRoot,
                            { loadProfile() },
                            supportFragmentManager
                        )
                    }
                )
        )
    }

    private fun loadAchievements() {
        // No schedulers are applied here, so threading is whatever achievements() sets up.
        // Failures are only logged and never show the error screen.
        disposables.add(
            achievementRepo.achievements(playerId ?: persistence.playerId, true, false).subscribe(
                EmptyConsumer,
                ErrorLogConsumer
            )
        )
    }
}
