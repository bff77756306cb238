/*
 * Connects Android location services to a Unity scene by sending string messages to the Unity
 * object named in the companion. initPlugin must run first: until it does, locationManager stays
 * null, isLocationEnabled returns false and startLocationUpdates only reports a "0" status.
 * startLocationUpdates may push a cached fix, then registers the single listener on each provider,
 * using thresholds chosen by mode. The listener turns each fix into a JSON message and each
 * provider enable or disable into a status message. lastLocation is the shared state between
 * sending and starting.
 */
package co.evravan.getrent.location

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

class Location
{
    // Stays null until initPlugin, so every use goes through a null check or a safe call.
    private var locationManager: LocationManager? = null
    // Written by every sent update and read only to decide whether startLocationUpdates should
    // push a cached fix first.
    private var lastLocation: android.location.Location? = null

    fun initPlugin(context: Context)
    {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }
    
    fun isLocationEnabled(): Boolean
    {
        var enabled = false;
        
        if (locationManager != null)
        {
            // Reflects the device-wide location setting, not whether any particular provider is
            // enabled.
            enabled = LocationManagerCompat.isLocationEnabled(locationManager!!)
        }
        
        return enabled
    }

    // Each value selects a time and distance pair in the companion and decides whether GPS is
    // skipped.
    private enum class LocationMode {
        ACCURACY,
        BALANCED,
        ENERGY_SAVER
    }
    
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(mode: Int)
    {
        try
        {
            // Only when the plugin has been initialised
            locationManager?.apply {
                try
                {
                    // Check if the last known location is already known and send it first
                    if (this@Location.lastLocation == null)
                    {
                        try
                        {
                            // Get the last known location from GPS, falling back to the network provider
                            val lastKnownLocation = getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                ?: getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            
                            // Send the cached location if available
                            lastKnownLocation?.apply {
                                // Goes through the listener so the cached fix takes the same path
                                // as live fixes, which also sets lastLocation.
                                listener.onLocationChanged(this)
                            }
                        }
                        catch(ex: SecurityException)
                        {
                            Log.e(TAG, "Security exception", ex)
                        }
                    }

                    // Check what type of mode should we set
                    val locationMode = when (mode)
                    {
                        0 -> LocationMode.ACCURACY
                        1 -> LocationMode.BALANCED
                        else -> LocationMode.ENERGY_SAVER
                    }

                    // Get all the available providers and start tracking
                    val providers = getProviders(false)
                    for (provider in providers)
                    {
                        // Skip the GPS provider when energy saver mode is on
                        if (locationMode == LocationMode.ENERGY_SAVER && provider == LocationManager.GPS_PROVIDER)
                        {
                            continue
                        }

                        // For BALANCED, each provider reports at most once every 5000 ms and only
                        // after 20 m of movement.
                        requestLocationUpdates(
                            provider, minTime(locationMode), minDistance(locationMode), listener
                        )
                    }
                }
                catch (ex: RemoteException)
                {
                    Log.e(TAG, "RemoteException exception", ex)
                }
                catch (ex: SecurityException)
                {
                    Log.e(TAG, "Security exception", ex)
                }
            }
        }
        catch (ex: Exception)
        {
            Log.e(TAG, "Exception", ex)
        }

        // Runs whether or not registration succeeded, so Unity always receives the current enabled
        // state after a start.
        locationStatusChanged()
    }

    fun stopLocationUpdates()
    {
        // lastLocation is left set, so a later start will not resend a cached fix.
        locationManager?.removeUpdates(listener)
    }
    
    private fun locationStatusChanged()
    {
        // Send status changed update to Unity
        var result = if (isLocationEnabled()) "1" else "0"
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_STATUS_UPDATED, result)
    }
    
    private fun sendLocationUpdate(location: android.location.Location)
    {
        lastLocation = location

        // Example payload: latitude 40.1, longitude 44.5, provider "gps", isFromMockProvider
        // false.
        val data = mapOf(
            "latitude" to location.latitude,
            "longitude" to location.longitude,
            "provider" to location.provider,
            "isFromMockProvider" to location.isFromMockProvider
        )

        // Send to Unity
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_LOCATION_UPDATED, JSONObject(data).toString())
    }

    // The same instance is registered on every provider and passed to removeUpdates, so stopping
    // covers all providers at once.
    private val listener: LocationListener = object : LocationListener
    {
        override fun onProviderEnabled(provider: String)
        {
            // Notify Unity of the change
            locationStatusChanged()
        }
        override fun onProviderDisabled(provider: String)
        {
            // Notify Unity of the change
            locationStatusChanged()
        }
        override fun onLocationChanged(location: android.location.Location)
        {
            // Notify Unity of the change
            sendLocationUpdate(location)
        }
        override fun onStatusChanged(
            provider: String?,
            status: Int,
            extras: Bundle?)
        {
            // Nothing to do here
        }
    }

    companion object
    {
        private const val TAG = "location_plugin"
        // These names must match the receiving Unity GameObject and its method names, or the
        // messages go nowhere.
        private const val UNITY_OBJECT_NAME = "LocationPlugin"
        private const val UNITY_STATUS_UPDATED = "StatusUpdated"
        private const val UNITY_LOCATION_UPDATED = "LocationUpdated"

        // Values are in milliseconds and meters, as requestLocationUpdates expects.
        private const val MIN_TIME_ACCURACY = 1000L
        private const val MIN_TIME_BALANCED = 5000L
        private const val MIN_TIME_ENERGY_SAVER = 10000L

        private const val MIN_DISTANCE_ACCURACY = 5f
        private const val MIN_DISTANCE_BALANCED = 20f
        private const val MIN_DISTANCE_ENERGY_SAVER = 50f
        
        private fun minTime(mode: LocationMode): Long {
            // Every mode is listed, so the when needs no else branch.
            return when (mode) {
                LocationMode.ACCURACY -> MIN_TIME_ACCURACY
                LocationMode.BALANCED -> MIN_TIME_BALANCED
                LocationMode.ENERGY_SAVER -> MIN_TIME_ENERGY_SAVER
            }
        }

        private fun minDistance(mode: LocationMode): Float {
            return when (mode) {
                LocationMode.ACCURACY -> MIN_DISTANCE_ACCURACY
                LocationMode.BALANCED -> MIN_DISTANCE_BALANCED
                LocationMode.ENERGY_SAVER -> MIN_DISTANCE_ENERGY_SAVER
            }
        }
        
        // Marked static so Java or Unity code can call it without a Location instance. The catch
        // covers devices that have no location settings screen.
        @JvmStatic
        fun openLocationSettings(context: Context)
        {
            try
            {
                ContextCompat.startActivity(
                    context,
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    null
                )
            }
            catch (ex: ActivityNotFoundException)
            {
                Log.e(TAG, "Open settings exception", ex)
            }
        }
    }
}
