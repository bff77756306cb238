package com.talratro.landlordgo.base.venue

import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.location.LocationRepository
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The venues near the player, asked of the server again as the player moves.
 */
@Singleton
class VenueRepository @Inject constructor(private val service: VenueService, private val locations: LocationRepository) {

    private val near = BehaviorRelay.createDefault(emptyList<Venue2>())

    fun venuesNear(): Observable<List<Venue2>> =
        locations.location().distinctUntilChanged().switchMapSingle(service::venuesNear).doOnNext(near)

    /** The venues near the player as last asked. */
    fun current(): List<Venue2> = near.value ?: emptyList()
}
