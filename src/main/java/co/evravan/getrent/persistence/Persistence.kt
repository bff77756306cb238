package co.evravan.getrent.persistence

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import org.json.JSONObject

class Persistence
{
    companion object
    {
        // Returns every entry of the default shared preferences as one JSON object string, or null
        // if serialising fails.
        @JvmStatic
        fun getAllAsJSON(context: Context): String?
        {
            // Get the default shared preferences
            var defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            
            // Try to get them as a JSON object
            return try
            {
                // Serialize the prefs into a Map
                val allEntries = defaultSharedPreferences.all
                JSONObject(allEntries).toString()
            }
            catch (ex: Exception)
            {
                // An error happened
                Log.e(TAG, ex.message ?: "")
                null
            }
        }
        
        private val TAG = "native_persistence"
    }
}
