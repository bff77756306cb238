package com.talratro.landlordgo.di

import android.app.Application
import android.content.Context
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
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule {

    @Provides
    fun context(application: Application): Context = application

    @Provides
    @Singleton
    fun toolbarUpdateRelay(): Relay<ToolbarUpdate> = PublishRelay.create()

    /** Emits when the welcome-back popup opens, which closes the screens it replaces. */
    @Provides
    @Singleton
    fun welcomeBackRelay(): Relay<Unit> = PublishRelay.create()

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

    @Provides
    fun playerService(server: GameServer): PlayerService = server

    @Provides
    fun authService(server: GameServer): AuthService = server
}
