package com.talratro.landlordgo.base.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.venue.Location
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's location from Android's location providers, while a screen asks for updates.
 */
@Singleton
class LocationRepository @Inject constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val location = BehaviorRelay.create<Location>()
    private val listener = LocationListener { location.accept(Location(it.latitude, it.longitude)) }

    fun location(): Observable<Location> = location

    /** The same locations, as Android's. */
    fun locationUpdates(): Observable<android.location.Location> =
        location.map { android.location.Location("game").apply { latitude = it.latitude; longitude = it.longitude } }

    /** Needs the location permission, which the screen has asked for. */
    @SuppressLint("MissingPermission")
    fun startUpdates(activity: Activity) {
        manager.getProviders(true).forEach { provider ->
            manager.getLastKnownLocation(provider)?.let(listener::onLocationChanged)
            manager.requestLocationUpdates(provider, UPDATE_MS, UPDATE_METRES, listener, activity.mainLooper)
        }
    }

    fun stopUpdates(activity: Activity) = manager.removeUpdates(listener)

    private companion object {
        const val UPDATE_MS = 5_000L
        const val UPDATE_METRES = 20f
    }
}
