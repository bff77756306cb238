/*
 * Hosts a two-page pager for selling a portfolio entry, with a sell-to-bank page and an auction
 * page. onCreate links the tabs and the pager, binds the toolbar and subscribes to the user
 * summary. Each summary is paired with the latest config and installs a new SellPagerAdapter, so
 * no pages exist until both have loaded. The adapter reads the intent extras that createIntent
 * writes, through the activity's lazy properties. Fragments' cash and coin animations come back
 * here as CashAnimator.Listener calls, which push toolbar updates on the relay. All subscriptions
 * share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.talratro.landlordgo.base.sellproperty

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.summary.Summary
import com.talratro.landlordgo.base.summary.SummaryManager
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.trend.Trend
import com.talratro.landlordgo.base.trend.TrendHelper
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.animation.CashAnimator
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.databinding.ActivitySellPropertyBinding
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import javax.inject.Inject

/**
 * Sell property to bank or start an auction. Disclaimer: This activity only processes the params and delegates the logic to fragments.
 */
class SellPropertyActivity : DaggerAppCompatActivity(), HasAndroidInjector, ErrorScreenHandler, CashAnimator.Listener {

  @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>

  override fun androidInjector() = androidInjector

  /**
   * Both fragments are built once, when the adapter is constructed, in the order bank page then
   * auction page. The tax is turned from a fraction into a whole number, so 0.25 becomes 25. The
   * auction page's fourth argument is true only when the summary level has reached the marketplace
   * unlock level and persistence does not yet report auctions as enabled. With unlock level 5, it
   * is true at level 5 and false at level 4.
   */
  private class SellPagerAdapter(
      activity: SellPropertyActivity, config: Config, summary: Summary, fragmentManager: FragmentManager
  ) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Pages titles and fragments to display.
     */
    private val tabs = listOf(
        R.string.title_sell_property_to_bank to
            SellToBankFragment.newInstance(
                SellToBankArgs(
                    activity.portfolioEntry, activity.propertyIcon, activity.portfolioEntry.shares,
                    (config.portfolioConfig.sellToBankTax * 100).toInt(), trend = activity.trend, venueLevel = activity.venueLevel
                )
            ),
      R.string.title_put_property_on_auction to
          AuctionFragment.newInstance(
              AuctionArgs.create(
                  activity.portfolioEntry, activity.propertyIcon,
                  config.featureLocks.marketplace.unlockLevel,
                  config.featureLocks.marketplace.unlockLevel
                      <= summary.level && !activity.persistence.isAuctionEnabled(),
                  activity.persistence.isAuctionEnabled(), trend = activity.trend, venueLevel = activity.venueLevel
              )
          )
    )

    /**
     * Always 2, matching the two pairs in tabs.
     */
    override fun getCount() = tabs.size

    /**
     * The pager position is used directly as the list index, so the same prebuilt fragment is
     * returned for a position every time.
     */
    override fun getItem(position: Int) = tabs[position].second
  }

  /**
   * A result counts as sold out at zero or fewer shares: 0 gives true and 1 gives false.
   */
  data class SellResult(val sharesLeft: Int) : Serializable {
    val isSoldOut get() = sharesLeft <= 0
  }

  @Inject
  lateinit var persistence: Persistence

  @Inject
  lateinit var configManager: ConfigManager

  @Inject
  lateinit var summary: SummaryManager

  @Inject
  lateinit var screenSource: String

  @Inject lateinit var trendHelper: TrendHelper

  override fun showErrorScreen(
      error: Throwable, root: View, action: () -> Unit, fragmentManager: FragmentManager?
  ) {
    super<ErrorScreenHandler>.showErrorScreen(error, root, action, fragmentManager)
  }

  @Inject
  lateinit var audioPlayer: AudioPlayer

  @Inject
  lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

  @Inject lateinit var appToolbarHelper: AppToolbarHelper

  /**
   * The first access inflates the layout and sets it as the content view, so the first use at the
   * start of onCreate triggers inflation. The lazy is unsynchronized, and every access shown
   * happens in lifecycle or main-thread callbacks.
   */
  private val binding: ActivitySellPropertyBinding by lazy(LazyThreadSafetyMode.NONE) {
    DataBindingUtil.setContentView<ActivitySellPropertyBinding>(
        this, R.layout.activity_sell_property
    )
  }

  /**
   * This cast to a non-null type fails if the intent lacks this extra, so callers should build the
   * intent with createIntent.
   */
  private val portfolioEntry: PortfolioEntry by lazy(LazyThreadSafetyMode.NONE) {
    intent.getSerializableExtra(EXTRA_PORTFOLIO_ENTRY) as PortfolioEntry
  }

  private val trend: Trend? by lazy(LazyThreadSafetyMode.NONE) {
    intent.getSerializableExtra(EXTRA_TREND) as Trend?
  }

  private val propertyIcon: PropertyIcon? by lazy(LazyThreadSafetyMode.NONE) {
    intent.getSerializableExtra(EXTRA_PROPERTY_ICON) as PropertyIcon?
  }

  /**
   * Falls back to level 1 when the extra is absent.
   */
  private val venueLevel: Int by lazy(LazyThreadSafetyMode.NONE) {
    intent.getIntExtra(EXTRA_VENUE_LEVEL, 1)

  }

  private val disposables = CompositeDisposable()

  /**
   * The coin amount is sent to the toolbar negated, so 10 becomes coins = -10. Then coins animate
   * from fromView through the overlay view.
   */
  override fun animateCashDecrease(amount: Int, fromView: View, onComplete: (() -> Unit)?) {
    toolbarUpdateRelay.accept(ToolbarUpdate(coins = -amount))
    CashAnimator.animateCoins(fromView, binding.cashCoinsAnimation, onComplete)
  }

  /**
   * Unlike the coin path, the cash amount is sent unchanged. It then animates toward the toolbar's
   * cash balance.
   */
  override fun animateBalanceChange(amount: Long, fromView: View, onComplete: (() -> Unit)?) {
    toolbarUpdateRelay.accept(ToolbarUpdate(cash = amount))
    CashAnimator.animateCashToBalance(fromView, binding.appToolbar.balanceCash, binding.cashCoinsAnimation, onComplete)
  }

  /**
   * The two listeners keep the tab strip and the pager in step in both directions. The pager has
   * no adapter yet; observeSummary installs it once data arrives.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding.tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(binding.viewPager))
    binding.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabs))
    disposables.add(appToolbarHelper.bind(this, binding.appToolbar))
    observeSummary()
    // A reselect is treated like a select, so it replays the sound and reapplies the tint.
    binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab) {
        onTabSelected(tab)
      }

      /**
       * Play the tab switch sound and color the selected tab's icon white.
       */
      override fun onTabSelected(tab: TabLayout.Tab) {
        audioPlayer.playSelect()
        tab.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.icon?.clearColorFilter()
      }
    })
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.close, menu)
    return true
  }

  override fun onDestroy() {
    disposables.dispose()
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
    R.id.action_close -> {
      finish()
      true
    }
    else -> super.onOptionsItemSelected(item)
  }

  /**
   * Observe user summary for use by view pager adapter to enable or disable some features.
   */
  private fun observeSummary() {
    // With withLatestFrom, summaries emitted before the config has loaded are dropped. Every later
    // summary replaces the adapter. Work is subscribed on the io scheduler, and results are
    // delivered on the main thread, where the binding is touched.
    disposables.add(
        summary
            .observe()
            .withLatestFrom(configManager.getConfig().toObservable(), SummaryConfigCombiner())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SummaryConfigListener(this), Consumer {
              // The retry action calls observeSummary again, which adds a fresh subscription to
              // the same CompositeDisposable.
              showErrorScreen(it, binding.sellPropertyRoot, { observeSummary() }, supportFragmentManager)
            })
    )
  }

  /**
   * This combiner packs the latest summary and config into a Pair for the listener.
   */
  private class SummaryConfigCombiner : BiFunction<Summary, Config, Pair<Summary, Config>> {
    override fun apply(t: Summary, u: Config): Pair<Summary, Config> =
        t to u
  }

  /**
   * This listener holds the activity so it can reach its binding and fragment manager when
   * installing the adapter.
   */
  private class SummaryConfigListener(
      val activity: SellPropertyActivity
  ) : Consumer<Pair<Summary, Config>> {
    override fun accept(t: Pair<Summary, Config>) {
      t.onSummaryConfigLoaded()
    }

    /**
     * Set adapter for pager view.
     */
    private fun Pair<Summary, Config>.onSummaryConfigLoaded() {
      val (summary, config) = this
      activity.binding.viewPager.adapter = SellPagerAdapter(activity, config, summary, activity.supportFragmentManager)
    }
  }

  companion object {
    private const val EXTRA_PORTFOLIO_ENTRY = "portfolio_entry"
    private const val EXTRA_TREND = "trend"
    private const val EXTRA_PROPERTY_ICON = "property_icon"
    private const val EXTRA_VENUE_LEVEL = "venue_level"

    /**
     * Writes the four extras under the same keys the lazy properties read. Trend and icon may be
     * null, and the matching properties then stay null.
     */
    fun createIntent(
        context: Context, portfolioEntry: PortfolioEntry, venueLevel: Int?, trend: Trend?, icon: PropertyIcon?
    ) = Intent(context, SellPropertyActivity::class.java).apply {
      putExtra(EXTRA_PORTFOLIO_ENTRY, portfolioEntry)
      putExtra(EXTRA_VENUE_LEVEL, venueLevel)
      putExtra(EXTRA_TREND, trend)
      putExtra(EXTRA_PROPERTY_ICON, icon)
    }
  }

  /**
   * This override passes the call to the listener interface's default implementation.
   */
  override fun showRewardAnimation(
      amount: Long, count: Int, fromView: View, onComplete: (() -> Unit)?
  ) {
    super<CashAnimator.Listener>.showRewardAnimation(amount, count, fromView, onComplete)
  }

  /**
   * This override also passes the call straight to the listener interface's default
   * implementation.
   */
  override fun showCoinsAnimation(amount: Long, fromView: View, onComplete: (() -> Unit)?) {
    super<CashAnimator.Listener>.showCoinsAnimation(amount, fromView, onComplete)
  }
}
