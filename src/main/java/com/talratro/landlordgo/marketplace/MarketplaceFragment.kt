/*
 * Turns the marketplace service's auctions into text lines for TabFragment and places bids. The
 * named refresh subject drives reloads. items keeps the current auctions in line order, so a
 * tapped row maps back to its auction.
 */
package com.talratro.landlordgo.marketplace

import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.marketplace.BidRequest
import com.talratro.landlordgo.base.marketplace.MarketplaceItem
import com.talratro.landlordgo.base.marketplace.MarketplaceService
import com.talratro.landlordgo.base.rx.applySchedulers
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Named

/**
 * The marketplace tab: the share auctions running now, loaded again on each refresh; a tap on one
 * bids on it.
 */
class MarketplaceFragment : TabFragment(R.string.bottom_navigation_marketplace_label), MarketplaceView, ErrorScreenHandler {

    @Inject
    lateinit var service: MarketplaceService

    @Inject
    @field:Named("marketplace_refresh")
    lateinit var refresh: PublishSubject<Unit>

    override val emptyText = R.string.marketplace_empty

    private var items = emptyList<MarketplaceItem>()

    /**
     * startWith loads once right away. switchMapSingle drops a pending load's result when a newer
     * refresh arrives, and an error from auctions() ends the stream.
     */
    override fun lines(): Observable<List<String>> = refresh.startWith(Unit).switchMapSingle { service.auctions() }
        .map { auctions -> auctions.map(::MarketplaceItem).also { items = it }.map { getString(R.string.marketplace_auction, it.auction.shares, it.auction.minimumBid, it.auction.bidsAmount) } }

    override val onLineClick: ((Int) -> Unit)? = { handleAuctionClick(items[it]) }

    /** A single bid of the auction's next amount: the least it takes now, within its most. */
    override fun handleAuctionClick(model: MarketplaceItem) {
        // With minimumBid 120 and maximumBid 100, the bid is 100. A successful bid triggers a
        // refresh; a failure shows the error screen, whose retry places the same bid again.
        disposables.add(service.bid(model.auction.id, BidRequest(minOf(model.auction.minimumBid, model.auction.maximumBid)))
            .applySchedulers()
            .subscribe({ subscribeToService(true) }, { showErrorScreen(it, requireView(), { handleAuctionClick(model) }, parentFragmentManager) }))
    }

    override fun subscribeToService(fromService: Boolean) = refresh.onNext(Unit)

    companion object {
        fun newInstance() = MarketplaceFragment()
    }
}
