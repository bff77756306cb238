/*
 * Bridges Android location services to a Unity scene by sending string messages to the Unity
 * object named LocationPlugin. initPlugin must run first to fetch the LocationManager; until then
 * the instance methods return false or do nothing. startLocationUpdates replays one cached fix,
 * registers a single shared listener with each provider using thresholds chosen by mode, and then
 * reports whether location is enabled. The listener turns fixes into JSON messages and provider
 * changes into "1" or "0" status messages. stopLocationUpdates unregisters that same listener.
 */
package co.evravan.getrent.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetrentLocation {

    public static final String TAG = "location_plugin";

    public enum LocationMode{
        ACCURACY,
        BALANCED,
        ENERGY_SAVER
    }

    private LocationManager locationManager = null;
    /**
     * Set on every fix sent to Unity; it is read only to skip replaying a cached fix once any fix
     * has been delivered.
     */
    private Location lastLocation = null;

    /**
     * One instance is registered with every provider, so a single removeUpdates call in
     * stopLocationUpdates detaches all of them.
     */
    private LocalListener listener = new LocalListener();

    /**
     * Minimum intervals in milliseconds passed to requestLocationUpdates, chosen per mode by
     * minTime.
     */
    private final long MIN_TIME_ACCURACY = 1000;//1 seconds
    private final long MIN_TIME_BALANCED = 5000;//5 seconds
    private final long MIN_TIME_ENERGY_SAVER = 10000;//10 seconds

    /**
     * Minimum movement in meters between updates, chosen per mode by minDistance.
     */
    private final float MIN_DISTANCE_ACCURACY = 5; //5 meters
    private final float MIN_DISTANCE_BALANCED = 20;//20 meters
    private final float MIN_DISTANCE_ENERGY_SAVER = 50;//50 meters

    /**
     * Unity delivers each message to the game object with this name and calls the method named by
     * the next two constants.
     */
    private final String UNITY_OBJECT_NAME = "LocationPlugin";
    private final String UNITY_LOCATION_UPDATED = "LocationUpdated";
    private final String UNITY_STATUS_UPDATED = "StatusUpdated";

    public void initPlugin(Context context)
    {
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * On API 28 and later this reads the device-wide location switch. Older versions check only
     * GPS, so a device with only network location reports disabled.
     */
    public boolean isLocationEnabled() {
        //Check LocationManager
        if(locationManager == null)
        {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startLocationUpdates(int mode) {
        if(locationManager == null)
        {
            return;
        }
        try {
            //Previous values
            try {
                // Runs only before the first fix. It tries GPS, then network, and feeds the cached
                // fix through the listener so Unity receives it like a live update.
                if (lastLocation == null) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (location != null) {
                        listener.onLocationChanged(location);
                    }
                }
            }catch (SecurityException e) {
                // A missing permission is logged and the method goes on to register updates.
                Log.e(TAG, "Security exception", e);
            }
            try {
                // Mode 0 maps to ACCURACY and 1 to BALANCED; any other value, such as 2 or -1,
                // maps to ENERGY_SAVER.
                LocationMode locationMode = LocationMode.ENERGY_SAVER;
                if (mode == 0) {
                    locationMode = LocationMode.ACCURACY;
                } else if (mode == 1) {
                    locationMode = LocationMode.BALANCED;
                }
                // Passing false lists disabled providers too, so those are registered as well.
                // ENERGY_SAVER skips GPS; for example, network then reports at 10 s and 50 m.
                List<String> providers = locationManager.getProviders(false);
                for (String provider : providers) {
                    if(locationMode == LocationMode.ENERGY_SAVER && provider.equals(LocationManager.GPS_PROVIDER)){
                        continue;
                    }
                    locationManager.requestLocationUpdates(provider, minTime(locationMode), minDistance(locationMode), listener);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "Security exception", e);
            }
        }catch (Exception e){
            Log.e(TAG, "Exception", e);
        }
        // Runs even after an exception, so Unity receives the current enabled flag on every start.
        locationStatusChanged();
    }

    public void stopLocationUpdates()
    {
        if(locationManager != null)
        {
            locationManager.removeUpdates(listener);
        }
    }

    class LocalListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            sendLocationUpdate(location);
        }

        /**
         * Batched fixes are sent one message each, in list order.
         */
        @Override
        public void onLocationChanged(List<Location> locations) {
            if(locations != null) {
                for (Location location : locations) {
                    sendLocationUpdate(location);
                }
            }
        }

        @Override
        public void onFlushComplete(int requestCode) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Every status callback re-sends the overall enabled flag rather than anything
            // specific to the provider.
            locationStatusChanged();
        }

        @Override
        public void onProviderEnabled(String provider) {
            locationStatusChanged();
        }

        @Override
        public void onProviderDisabled(String provider) {
            locationStatusChanged();
        }
    }

    private void locationStatusChanged() {
        if(isLocationEnabled())
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_STATUS_UPDATED, "1");
        }
        else
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_STATUS_UPDATED, "0");
        }
    }

    /**
     * Builds a JSON object with latitude, longitude, provider name and the mock flag.
     */
    private void sendLocationUpdate(Location location)
    {
        this.lastLocation = location;
        Map<String, Object> map = new HashMap<>();
        map.put("latitude",location.getLatitude());
        map.put("longitude", location.getLongitude());
        map.put("provider", location.getProvider());
        map.put("isFromMockProvider", location.isFromMockProvider());
        JSONObject json = new JSONObject(map);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME,UNITY_LOCATION_UPDATED, json.toString());
    }

    /**
     * A null mode fails every comparison and falls back to the energy-saver value; minDistance
     * does the same.
     */
    private long minTime(LocationMode mode)
    {
        if(mode == LocationMode.ACCURACY)
        {
            return MIN_TIME_ACCURACY;
        }
        if(mode == LocationMode.BALANCED)
        {
            return MIN_TIME_BALANCED;
        }
        if(mode == LocationMode.ENERGY_SAVER)
        {
            return MIN_TIME_ENERGY_SAVER;
        }
        return MIN_TIME_ENERGY_SAVER;
    }

    private float minDistance(LocationMode mode)
    {
        if(mode == LocationMode.ACCURACY)
        {
            return MIN_DISTANCE_ACCURACY;
        }
        if(mode == LocationMode.BALANCED)
        {
            return MIN_DISTANCE_BALANCED;
        }
        if(mode == LocationMode.ENERGY_SAVER)
        {
            return MIN_DISTANCE_ENERGY_SAVER;
        }
        return MIN_DISTANCE_ENERGY_SAVER;
    }

    /**
     * Static, so it works without initPlugin. If no activity handles the settings intent, the
     * error is only logged.
     */
    public static void openLocationSettings(Context context)
    {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent, null);
        } catch (ActivityNotFoundException e)
        {
            Log.e(TAG, "Open settings exception", e);
        }
    }
}
