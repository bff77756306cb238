/*
 * Converts between the game's Location, Android's Location and the map's LatLng by copying
 * latitude and longitude only.
 */
package com.talratro.landlordgo.base.map.util

import com.google.android.gms.maps.model.LatLng
import com.talratro.landlordgo.base.venue.Location

/** Between the game's locations, Android's and the map's. */
object MapUtils {
    fun toLocation(latLng: LatLng) = Location(latLng.latitude, latLng.longitude)

    fun androidLocationToLatLng(location: android.location.Location) = LatLng(location.latitude, location.longitude)

    fun toLatLng(location: Location) = LatLng(location.latitude, location.longitude)
}
