package com.talratro.landlordgo.base.propertycard

import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.agent.AgentRepository
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.model.venue.BuyVenueResult
import com.talratro.landlordgo.base.model.venue.VenueDetails
import com.talratro.landlordgo.base.portfolio.PortfolioRepository
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.venue.BuyVenueRequest
import com.talratro.landlordgo.base.venue.VenueRepository
import com.talratro.landlordgo.base.venue.VenueService
import common.android.app.context.ContextProvider
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Named

/**
 * Opens and closes a property's card over the screen in front, and buys its shares for the player.
 */
class PropertyCardDelegate @Inject constructor(
    private val contextProvider: ContextProvider,
    private val portfolioRepository: PortfolioRepository,
    private val venueRepository: VenueRepository,
    private val venueService: VenueService,
    private val balanceRepository: BalanceRepository,
    private val agentRepository: AgentRepository,
    private val profileRepository: ProfileRepository,
    @Named("portfolio_change") private val portfolioChange: Relay<Unit>
) : PropertyCardFragment.Delegate {

    private fun screen() = contextProvider.currentContext() as? FragmentActivity

    /** The card of a property the player can see, near them or in the portfolio, in [state]. */
    override fun showProperty(id: String, state: PropertyState) {
        val venue = venueRepository.current().firstOrNull { it.id == id }
            ?: portfolioRepository.current().firstOrNull { it.venueId == id }?.venue() ?: return
        screen()?.let { PropertyCardFragment.show(venue, state, android.R.id.content, it.supportFragmentManager) }
    }

    fun dismiss() {
        screen()?.let { PropertyCardFragment.dismiss(it.supportFragmentManager) }
    }

    override fun details(venueId: String): Single<VenueDetails> = venueService.venueDetails(venueId)

    override fun balance(): Observable<Balance> = balanceRepository.balance()

    /**
     * Shares bought for cash, the agent going as the player has it set; the balance and the
     * portfolio follow, and the profile is loaded again, with the level the purchase may have raised.
     */
    override fun buy(venueId: String, shares: Int): Single<BuyVenueResult> = agentRepository.agentActive().first(false)
        .flatMap { venueService.buyVenue(BuyVenueRequest(venueId, shares, agentEnabled = it)) }
        .doOnSuccess {
            balanceRepository.updateBalance(it.balance)
            portfolioChange.accept(Unit)
        }
        .flatMap { result -> profileRepository.getProfile(true).firstOrError().map { result } }
}
