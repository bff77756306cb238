/*
 * Shows the player's cash, coins and number of properties as three lines, rebuilt whenever the
 * balance or the portfolio emits.
 */
package com.talratro.landlordgo.dashboard

import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.portfolio.PortfolioRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject

/**
 * The dashboard: the player's balance and how many properties they hold.
 */
class Dashboard2Fragment : TabFragment(R.string.bottom_navigation_dashboard_label) {

    @Inject
    lateinit var balanceRepo: BalanceRepository

    @Inject
    lateinit var portfolioRepository: PortfolioRepository

    /**
     * A freshly fetched balance comes first, then the repository's balance stream. combineLatest
     * waits until both the balance and the portfolio have a value, so no lines appear before then.
     */
    override fun lines(): Observable<List<String>> =
        Observables.combineLatest(balanceRepo.refreshBalance().toObservable().concatWith(balanceRepo.balance()), portfolioRepository.portfolio()) { balance, portfolio ->
            listOf(
                getString(R.string.dashboard_cash, balance.cashText),
                getString(R.string.dashboard_coins, balance.coinsText),
                getString(R.string.dashboard_properties, portfolio.size)
            )
        }
}
