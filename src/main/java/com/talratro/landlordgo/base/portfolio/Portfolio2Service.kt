package com.talratro.landlordgo.base.portfolio

import io.reactivex.Single

/**
 * The game server's portfolio calls.
 */
interface Portfolio2Service {
    /** The rent extensions the player has hired, and the next one for sale. */
    fun getRentExtensions(): Single<RentExtensions>

    /** The properties the player holds shares in. */
    fun portfolio(): Single<List<PortfolioEntry>>

    /** How much of each venue is owned and at what level, by venue id. */
    fun venueOwnerships(venueIds: List<String>): Single<Map<String, VenueOwnershipWithLevelUp>>
}
