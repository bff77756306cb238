/*
 * Keeps the player's latest position in a relay that one listener fills from every enabled Android
 * provider, and counts who subscribes to it. Subscribing to location() asks for updates, first
 * passing each provider's last known fix. When the last subscriber leaves, the listener is
 * removed. startUpdates asks for updates without being counted, and stopUpdates removes the
 * listener only while no subscriber is counted.
 */
package com.talratro.landlordgo.base.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.venue.Location
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's location from Android's location providers, while a screen asks for updates or
 * anything observes the location.
 */
@Singleton
class LocationRepository @Inject constructor(private val context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Replays the last location to each new subscriber, so a screen gets a known position at once.
     */
    private val location = BehaviorRelay.create<Location>()
    private val listener = LocationListener { location.accept(Location(it.latitude, it.longitude)) }
    /**
     * doFinally runs on dispose, completion or error. With two subscribers, the first to leave
     * brings the count to 1 and updates go on; the second brings it to 0 and removes the listener.
     */
    private val observers = AtomicInteger()

    fun location(): Observable<Location> = location
        .doOnSubscribe { observers.incrementAndGet(); requestUpdates() }
        .doFinally { if (observers.decrementAndGet() == 0) manager.removeUpdates(listener) }

    /** The same locations, as Android's. */
    fun locationUpdates(): Observable<android.location.Location> =
        location().map { android.location.Location("game").apply { latitude = it.latitude; longitude = it.longitude } }

    /** Needs the location permission, which the screen has asked for. */
    fun startUpdates(activity: Activity) = requestUpdates()

    /** Updates go on while anything still observes the location. */
    fun stopUpdates(activity: Activity) {
        if (observers.get() == 0) manager.removeUpdates(listener)
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        // Without fine location permission nothing is requested, and the relay keeps the last
        // value it had.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        manager.getProviders(true).forEach { provider ->
            manager.getLastKnownLocation(provider)?.let(listener::onLocationChanged)
            // Updates arrive on the main looper, with 5-second and 20-metre thresholds.
            manager.requestLocationUpdates(provider, UPDATE_MS, UPDATE_METRES, listener, Looper.getMainLooper())
        }
    }

    private companion object {
        const val UPDATE_MS = 5_000L
        const val UPDATE_METRES = 20f
    }
}
