/*
 * Lists portfolio entries as text lines. Another player's portfolio is fetched once through
 * PortfolioService, while the own one follows PortfolioRepository. If the host activity implements
 * Listener, it is captured in onAttach. It is then asked to open buying when the body is tapped
 * while the own portfolio is empty.
 */
package com.talratro.landlordgo.portfolio

import android.content.Context
import android.view.View
import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import android.os.Bundle
import com.talratro.landlordgo.base.portfolio.PortfolioRepository
import com.talratro.landlordgo.base.portfolio.PortfolioService
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The portfolio tab: the properties the player, or the player of a profile, holds shares in. With
 * none of the player's own, a tap opens buying.
 */
class PortfolioFragment : TabFragment(R.string.bottom_navigation_portfolio_label) {

    interface Listener {
        fun openBuyProperties()
    }

    @Inject
    lateinit var portfolioRepository: PortfolioRepository

    @Inject
    lateinit var portfolioService: PortfolioService

    private var listener: Listener? = null

    override val emptyText = R.string.portfolio_empty

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    /**
     * A null or missing PLAYER_ID selects the repository. Each line reads venue name, then shares
     * × valuation text; 3 shares gives "<venue>: 3 × <valuation>".
     */
    override fun lines(): Observable<List<String>> = (arguments?.getString(PLAYER_ID)
        ?.let { portfolioService.portfolio(it).toObservable() } ?: portfolioRepository.portfolio()).map { entries ->
        entries.map { "${it.venue().name}: ${it.shares} × ${it.valuationText}" }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tab_body).setOnClickListener {
            // The check reads the own portfolio even while another player's is shown.
            if (portfolioRepository.current().isEmpty()) listener?.openBuyProperties()
        }
    }

    companion object {
        private const val PLAYER_ID = "player_id"

        fun newInstance(playerId: String? = null) = PortfolioFragment().apply { arguments = Bundle().apply { putString(PLAYER_ID, playerId) } }
    }
}
