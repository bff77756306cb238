/*
 * Many service interfaces here resolve to the injected GameServer, so one object answers all their
 * calls, while Singleton relays and subjects act as event buses shared by screens. A PublishRelay
 * hands values only to current subscribers; the BehaviorRelay for location permission replays its
 * latest value to each new one. The map marker stream starts once venues and cases have each
 * emitted, then rebuilds one list on any change, property markers before case markers. The level
 * store blocks its caller until the first profile arrives and reads its level.
 */
package com.talratro.landlordgo.di

import com.talratro.landlordgo.base.achievement.AchievementService
import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.cases.ChestsService
import com.talratro.landlordgo.base.map.MapMarker
import com.talratro.landlordgo.base.store.LevelUpStore
import com.talratro.landlordgo.base.venue.VenueRepository
import com.talratro.landlordgo.base.venue.VenueService
import com.talratro.landlordgo.base.propertyicon.PropertyIconManager
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.errormanager.networkmanager.NetworkManager
import common.android.app.context.ContextProvider
import com.talratro.landlordgo.base.collection.CollectionsService
import android.app.Application
import android.content.Context
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.auth.AuthService
import com.talratro.landlordgo.base.ads.AdsService
import com.talratro.landlordgo.base.avatar.AvatarService
import com.talratro.landlordgo.base.balance.BalanceService
import com.talratro.landlordgo.base.config.ConfigService
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreen
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.base.rent.RentService
import com.talratro.landlordgo.base.billing.PurchaseService
import com.talratro.landlordgo.base.profile.PlayerService
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.server.GameServer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talratro.landlordgo.base.cashrefill.CashRefillService
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.rentboost.RentBoostService
import com.talratro.landlordgo.rentboost.RentBoostViewModel
import com.talratro.landlordgo.base.influence.InfluenceConverterViewModel
import com.talratro.landlordgo.base.influence.InfluenceService
import com.talratro.landlordgo.base.model.PropertyUpgrade
import com.talratro.landlordgo.base.portfolio.PortfolioService
import com.talratro.landlordgo.base.levelupproperty.LevelUpService
import android.app.Activity
import com.talratro.landlordgo.base.bank.BankActivity2
import com.talratro.landlordgo.base.offer.OfferService
import com.talratro.landlordgo.base.trend.TrendService
import com.talratro.landlordgo.base.summary.SummaryService
import com.talratro.landlordgo.announcement.AnnouncementService
import dagger.Module
import io.reactivex.Observable
import javax.inject.Provider
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject
import com.talratro.landlordgo.base.agent.AgentService
import com.talratro.landlordgo.base.bank.BankService
import com.talratro.landlordgo.base.dynamiclinks.ReferralService
import com.talratro.landlordgo.base.leaderboard.LeaderboardService
import com.talratro.landlordgo.base.marketplace.MarketplaceService
import com.talratro.landlordgo.base.skills.SkillsService
import com.talratro.landlordgo.push.PushService

@Module
class AppModule {

    /**
     * Unscoped, but it returns the bound Application, so every injected Context is the application
     * context and outlives any activity.
     */
    @Provides
    fun context(application: Application): Context = application

    /**
     * Singleton, so every injection point shares one relay; without the scope each screen would
     * get its own and never hear the others.
     */
    @Provides
    @Singleton
    fun toolbarUpdateRelay(): Relay<ToolbarUpdate> = PublishRelay.create()

    /** Emits when the welcome-back popup opens, which closes the screens it replaces. */
    @Provides
    @Singleton
    @Named("welcome_back")
    fun welcomeBackRelay(): Relay<Unit> = PublishRelay.create()

    /** Emits when the main screen should show its next queued popup. */
    @Provides
    @Singleton
    @Named("popup_trigger")
    fun popupTriggerRelay(): Relay<Unit> = PublishRelay.create()

    /** Emits when the player's portfolio changed and is to be loaded again. */
    @Provides
    @Singleton
    @Named("portfolio_change")
    fun portfolioChangeRelay(): Relay<Unit> = PublishRelay.create()

    /** Whether the location permission is granted, for screens that start after it was asked. */
    @Provides
    @Singleton
    fun locationPermissionRelay(): Relay<Boolean> = BehaviorRelay.create()

    /** The main screen's bottom sheet state, as it changes. */
    @Provides
    @Singleton
    fun bottomStateRelay(): Relay<Int> = PublishRelay.create()

    /** Emits when the dashboard is shown again. */
    @Provides
    @Singleton
    fun dashboardRefresh(): PublishSubject<Unit> = PublishSubject.create()

    /**
     * Singleton and named, so the Observer binding below hands out this same instance.
     */
    @Provides
    @Singleton
    @Named("marketplace_refresh")
    fun marketplaceRefresh(): PublishSubject<Unit> = PublishSubject.create()

    /**
     * Same name but a different type, so Dagger keeps it apart from the subject binding; it
     * returns that singleton subject typed as an Observer, so holders see only the Observer
     * methods such as onNext.
     */
    @Provides
    @Named("marketplace_refresh")
    fun marketplaceRefreshObserver(@Named("marketplace_refresh") subject: PublishSubject<Unit>): Observer<Unit> = subject

    /**
     * This and each service binding like it returns the injected GameServer as an interface, so
     * GameServer has to implement all of them; rerouting one service means changing only its
     * provider.
     */
    @Provides
    fun bankService(server: GameServer): BankService = server

    @Provides
    fun skillsService(server: GameServer): SkillsService = server

    @Provides
    fun agentService(server: GameServer): AgentService = server

    @Provides
    fun pushService(server: GameServer): PushService = server

    @Provides
    fun referralService(server: GameServer): ReferralService = server

    @Provides
    fun leaderboardService(server: GameServer): LeaderboardService = server

    @Provides
    fun marketplaceService(server: GameServer): MarketplaceService = server

    /**
     * ErrorScreen values sent here reach only subscribers already listening, since a PublishRelay
     * keeps none.
     */
    @Provides
    @Singleton
    fun errorRelay(): Relay<ErrorScreen> = PublishRelay.create()

    @Provides
    fun rentService(server: GameServer): RentService = server

    @Provides
    fun portfolio2Service(server: GameServer): Portfolio2Service = server

    @Provides
    fun configService(server: GameServer): ConfigService = server

    @Provides
    fun adsService(server: GameServer): AdsService = server

    @Provides
    fun avatarService(server: GameServer): AvatarService = server

    @Provides
    fun balanceService(server: GameServer): BalanceService = server

    @Provides
    fun purchaseService(server: GameServer): PurchaseService = server

    /**
     * PlayerService goes to GameServer, while profile streams, as used for the level below, come
     * from ProfileRepository.
     */
    @Provides
    fun playerService(server: GameServer): PlayerService = server

    @Provides
    fun authService(server: GameServer): AuthService = server

    @Provides
    fun cashRefillService(server: GameServer): CashRefillService = server

    @Provides
    fun rentBoostService(server: GameServer): RentBoostService = server

    /** Tells that skills were bought outside the skills screen. */
    @Provides
    @Singleton
    fun skillsUpdateRelay(): Relay<Unit> = PublishRelay.create()

    /** The player's level, as each profile comes in. */
    @Provides
    fun playerLevel(profiles: ProfileRepository): Observable<Int> {
        profiles.observe()
        // Each profile the repository emits maps to its level; the binding is unscoped, so each
        // consumer gets its own mapped stream over the same repository.
        return profiles.profiles().map { it.level }
    }

    /**
     * PortfolioService and Portfolio2Service are two interfaces, both bound to the same
     * GameServer, so either reaches the same object.
     */
    @Provides
    fun portfolioService(server: GameServer): PortfolioService = server

    @Provides
    fun influenceService(server: GameServer): InfluenceService = server

    /**
     * LevelUpService is a server interface; the LevelUpStore further down reads the level from
     * ProfileRepository instead.
     */
    @Provides
    fun levelUpService(server: GameServer): LevelUpService = server

    @Provides
    fun offerService(server: GameServer): OfferService = server

    @Provides
    fun summaryService(server: GameServer): SummaryService = server

    @Provides
    fun announcementService(server: GameServer): AnnouncementService = server

    @Provides
    fun collectionsService(server: GameServer): CollectionsService = server

    @Provides
    fun achievementService(server: GameServer): AchievementService = server

    /**
     * ChestsService also feeds the cases half of the map marker stream, which turns its cases()
     * result into an Observable before combining.
     */
    @Provides
    fun chestsService(server: GameServer): ChestsService = server

    /** Opens the no-connection screen when the connection is lost; the app registers it as it starts. */
    @Provides
    @Singleton
    fun networkManager(contextProvider: ContextProvider) = NetworkManager(contextProvider)

    /**
     * VenueService goes to GameServer, while the marker stream reads nearby venues through
     * VenueRepository, a separate binding.
     */
    @Provides
    fun venueService(server: GameServer): VenueService = server

    /** The venues near the player and the cases lying about, as the map and the AR view mark them. */
    @Provides
    fun mapMarkers(venues: VenueRepository, chests: ChestsService, icons: PropertyIconManager, config: ConfigManager): Observable<List<MapMarker>> =
        Observable.combineLatest(venues.venuesNear(), chests.cases().toObservable()) { near, cases ->
            near.map { MapMarker.PropertyMarker(it, config.categoryColor(it.categoryId), icons.categoryIcon(it.categoryId)) } +
                cases.map { MapMarker.CaseMarker(it.id, it.rarity, Location(it.latitude, it.longitude)) }
        }

    /** The player's level, loaded first if not yet known, which the debug screen shows. */
    @Provides
    fun levelUpStore(profiles: ProfileRepository) = LevelUpStore { profiles.getProfile(false).blockingFirst().level }

    /** Each avatar the player picks in the profile editor. */
    @Provides
    @Singleton
    fun avatarUpdateRelay(): Relay<Avatar> = PublishRelay.create()

    /** The name analytics give the screen that sells a property. */
    @Provides
    fun screenSource(): String = "sell_property"

    @Provides
    fun trendService(server: GameServer): TrendService = server

    /** The screen where coins are bought. */
    @Provides
    fun bankActivityClass(): Class<out Activity> = BankActivity2::class.java

    /** The map filter the player chose. */
    @Provides
    @Singleton
    fun mapFilterState(): Relay<String> = PublishRelay.create()

    /** Each property upgrade the player buys. */
    @Provides
    @Singleton
    fun buyUpgradeRelay(): Relay<PropertyUpgrade> = PublishRelay.create()

    /**
     * Only the two listed view-model classes can be created; asking for any other makes getValue
     * throw NoSuchElementException.
     */
    @Provides
    fun viewModelFactory(
        rentBoost: Provider<RentBoostViewModel>,
        influenceConverter: Provider<InfluenceConverterViewModel>
    ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Providers, not instances, are stored, so a view model is built only when create asks for
        // it, and each call goes back to its provider.
        private val models = mapOf<Class<*>, Provider<out ViewModel>>(
            RentBoostViewModel::class.java to rentBoost,
            InfluenceConverterViewModel::class.java to influenceConverter
        )

        // For example create(RentBoostViewModel::class.java) looks up the rentBoost provider and
        // gets its object; cast checks it against the requested class, and !! turns the
        // platform-typed result into the non-null T.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(models.getValue(modelClass).get())!!
    }
}
