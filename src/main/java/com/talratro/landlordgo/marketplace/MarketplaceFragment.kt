package com.talratro.landlordgo.marketplace

import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.marketplace.MarketplaceItem
import com.talratro.landlordgo.base.marketplace.MarketplaceService
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Named

/**
 * The marketplace tab: the share auctions running now, loaded again on each refresh.
 */
class MarketplaceFragment : TabFragment(R.string.bottom_navigation_marketplace_label), MarketplaceView {

    @Inject
    lateinit var service: MarketplaceService

    @Inject
    @field:Named("marketplace_refresh")
    lateinit var refresh: PublishSubject<Unit>

    override val emptyText = R.string.marketplace_empty

    override fun lines(): Observable<List<String>> = refresh.startWith(Unit).switchMapSingle { service.auctions() }
        .map { auctions -> auctions.map(::MarketplaceItem).map { getString(R.string.marketplace_auction, it.auction.shares, it.auction.minimumBid, it.auction.bidsAmount) } }

    override fun handleAuctionClick(model: MarketplaceItem) = Unit

    override fun subscribeToService(fromService: Boolean) = refresh.onNext(Unit)

    companion object {
        fun newInstance() = MarketplaceFragment()
    }
}
