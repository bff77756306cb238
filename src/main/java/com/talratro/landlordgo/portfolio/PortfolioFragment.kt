package com.talratro.landlordgo.portfolio

import android.content.Context
import android.view.View
import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.portfolio.PortfolioRepository
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The portfolio tab: the properties the player holds shares in. With none, a tap opens buying.
 */
class PortfolioFragment : TabFragment(R.string.bottom_navigation_portfolio_label) {

    interface Listener {
        fun openBuyProperties()
    }

    @Inject
    lateinit var portfolioRepository: PortfolioRepository

    private var listener: Listener? = null

    override val emptyText = R.string.portfolio_empty

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun lines(): Observable<List<String>> = portfolioRepository.portfolio().map { entries ->
        entries.map { "${it.venue().name}: ${it.shares} × ${it.valuationText}" }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tab_body).setOnClickListener {
            if (portfolioRepository.current().isEmpty()) listener?.openBuyProperties()
        }
    }

    companion object {
        fun newInstance() = PortfolioFragment()
    }
}
