package com.talratro.landlordgo.base.venue

import com.talratro.landlordgo.base.model.venue.BuyVenueResult
import com.talratro.landlordgo.base.model.venue.VenueDetails
import io.reactivex.Single

/**
 * The game server's venue calls: what is for sale around a place, and buying its shares.
 */
interface VenueService {
    /** The venues within reach of a place. */
    fun venuesNear(location: Location): Single<List<Venue2>>

    /** A venue's share price. */
    fun venueDetails(venueId: String): Single<VenueDetails>

    fun buyVenue(request: BuyVenueRequest): Single<BuyVenueResult>
}
