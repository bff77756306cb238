package com.talratro.landlordgo.base.portfolio

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's portfolio, loaded from the server and reloaded on each request.
 */
@Singleton
class PortfolioRepository @Inject constructor(private val service: Portfolio2Service) {

    private val entries = BehaviorRelay.create<List<PortfolioEntry>>()

    /** The portfolio, loaded again from the server, then each later load. */
    fun portfolio(): Observable<List<PortfolioEntry>> =
        service.portfolio().doOnSuccess(entries).toObservable().concatWith(entries.skip(1))

    fun current(): List<PortfolioEntry> = entries.value ?: emptyList()
}
