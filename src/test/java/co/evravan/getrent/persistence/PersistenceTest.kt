/*
 * Checks that Persistence.getAllAsJSON turns the app's default shared preferences into a JSON
 * object string. Each key keeps its stored type, and entries written to a separately named
 * preference file are left out.
 */
package co.evravan.getrent.persistence

import android.content.Context
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersistenceTest {

    @Test
    fun getAllAsJSONDumpsTheDefaultPreferences() {
        val context = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("name", "Ann").putInt("level", 7).putBoolean("music", false).commit()
        // This key sits in a different preference file, so the count of 3 below shows it is not in
        // the dump.
        context.getSharedPreferences("other", Context.MODE_PRIVATE).edit().putString("x", "y").commit()

        // The values above were written with commit(), which writes synchronously, so they are
        // already stored when the dump is read.
        val json = JSONObject(Persistence.getAllAsJSON(context)!!)

        assertEquals(3, json.length())
        assertEquals("Ann", json.getString("name"))
        assertEquals(7, json.getInt("level"))
        assertEquals(false, json.getBoolean("music"))
    }
}
