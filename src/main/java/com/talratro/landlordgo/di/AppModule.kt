package com.talratro.landlordgo.di

import android.app.Application
import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.auth.AuthService
import com.talratro.landlordgo.base.balance.BalanceService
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

    @Provides
    fun balanceService(server: GameServer): BalanceService = server

    @Provides
    fun purchaseService(server: GameServer): PurchaseService = server

    @Provides
    fun playerService(server: GameServer): PlayerService = server

    @Provides
    fun authService(server: GameServer): AuthService = server
}
