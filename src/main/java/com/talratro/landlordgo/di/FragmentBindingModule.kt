/*
 * Dagger's ContributesAndroidInjector generates a subcomponent for each abstract method, and that
 * subcomponent's injector fills the fragment's Inject fields. The fragments' lateinit services
 * stay unset until that injection runs. A fragment not listed here has no injector factory, so
 * injecting it fails at runtime with an error from dagger.android.
 */
package com.talratro.landlordgo.di

import com.talratro.landlordgo.achievements.AchievementsFragment
import com.talratro.landlordgo.base.avatar.AvatarFragment
import com.talratro.landlordgo.buyproperties.BuyPropertiesFragment
import com.talratro.landlordgo.profile.ProfileDetailsFragment
import com.talratro.landlordgo.dashboard.Dashboard2Fragment
import com.talratro.landlordgo.leaderboard.LeaderboardFragment
import com.talratro.landlordgo.marketplace.MarketplaceFragment
import com.talratro.landlordgo.portfolio.PortfolioFragment
import com.talratro.landlordgo.base.sellproperty.AuctionFragment
import com.talratro.landlordgo.base.sellproperty.SellToBankFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Every fragment that gets its collaborators injected.
 */
@Module
abstract class FragmentBindingModule {

    @ContributesAndroidInjector
    abstract fun portfolioFragment(): PortfolioFragment

    @ContributesAndroidInjector
    abstract fun buyPropertiesFragment(): BuyPropertiesFragment

    @ContributesAndroidInjector
    abstract fun dashboard2Fragment(): Dashboard2Fragment

    @ContributesAndroidInjector
    abstract fun leaderboardFragment(): LeaderboardFragment

    /**
     * MarketplaceFragment's subcomponent must also reach a PublishSubject<Unit> bound under the
     * name marketplace_refresh, or the Dagger graph does not compile.
     */
    @ContributesAndroidInjector
    abstract fun marketplaceFragment(): MarketplaceFragment

    @ContributesAndroidInjector
    abstract fun sellToBankFragment(): SellToBankFragment

    @ContributesAndroidInjector
    abstract fun auctionFragment(): AuctionFragment

    @ContributesAndroidInjector
    abstract fun avatarFragment(): AvatarFragment

    @ContributesAndroidInjector
    abstract fun profileDetailsFragment(): ProfileDetailsFragment

    @ContributesAndroidInjector
    abstract fun achievementsFragment(): AchievementsFragment
}
