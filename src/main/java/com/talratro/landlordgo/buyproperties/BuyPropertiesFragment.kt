/*
 * Lists the properties near the player as lines of name and share price. Each time the nearby
 * venues change, it asks for each venue's price one after another. Only when all have answered
 * does it replace both the lines and the venue list that taps read. The list starts empty while
 * the first round is pending.
 */
package com.talratro.landlordgo.buyproperties

import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.propertycard.PropertyCardFragment
import com.talratro.landlordgo.base.propertycard.PropertyState
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.venue.Venue2
import com.talratro.landlordgo.base.venue.VenueRepository
import com.talratro.landlordgo.base.venue.VenueService
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The buy-properties tab: the properties for sale near the player, with their share price; a tap
 * opens a property's card to buy shares.
 */
class BuyPropertiesFragment : TabFragment(R.string.bottom_navigation_buy_properties_label) {

    @Inject
    lateinit var venueRepository: VenueRepository

    @Inject
    lateinit var venueService: VenueService

    /**
     * Kept in the same order as the lines last emitted, so a tapped index finds its venue.
     */
    private var venues = emptyList<Venue2>()

    override val emptyText = R.string.buy_properties_no_location

    /**
     * switchMapSingle drops an unfinished price round when the venues change again, and one failed
     * price call fails the whole stream.
     */
    override fun lines(): Observable<List<String>> = venueRepository.venuesNear()
        .switchMapSingle { near ->
            Observable.fromIterable(near)
                .concatMapSingle { venue -> venueService.venueDetails(venue.id).map { getString(R.string.buy_properties_venue, venue.name, AmountFormatter.formatAmount(it.price.cash)) } }
                .toList()
                .doOnSuccess { venues = near }
        }
        .startWith(emptyList<String>())

    /**
     * Does nothing when the activity does not implement the card listener.
     */
    override val onLineClick: ((Int) -> Unit)? = { index ->
        (activity as? PropertyCardFragment.Listener)?.cardDelegate()?.showProperty(venues[index].id, PropertyState.BUY_PROPERTY_STATE)
    }

    companion object {
        fun newInstance() = BuyPropertiesFragment()
    }
}
