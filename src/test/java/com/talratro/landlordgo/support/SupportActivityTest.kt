/*
 * Checks that the support screen lists the items published in remote config, hides those marked
 * invisible, and opens a Zendesk ticket form for a tapped item. The list comes from a JSON array
 * under "support_items", and each visible item's title is shown with its first letter capitalised.
 * A tapped row starts the request screen with fixed tags followed by the item's own tag, plus a
 * fixed list of custom field ids. The tickets button opens the request list.
 */
package com.talratro.landlordgo.support

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talratro.landlordgo.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.support.CustomField
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {

    @Test
    fun aVisibleItemOpensATicketWithItsTagAndTheButtonTheTicketList() {
        // The values are published before the screen is built, so the list is read from them on
        // creation.
        FirebaseRemoteConfig.getInstance().publish("support_items", """[
            {"visibleStatus":true,"fieldId":1,"title":"website","description":"Purchases that did not arrive","tag":"payments"},
            {"visibleStatus":false,"fieldId":2,"title":"Hidden","description":"","tag":"hidden"}]""")
        val screen = Robolectric.buildActivity(SupportActivity::class.java, SupportActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val items = screen.findViewById<RecyclerView>(R.id.support_items)
        // Rows exist only after the RecyclerView has laid out, so the test waits for the first
        // view holder.
        awaitMain { items.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, items.adapter!!.itemCount)
        val row = items.findViewHolderForAdapterPosition(0)!!.itemView
        // The published title "website" is expected back as "Website".
        assertEquals("Website", row.findViewById<TextView>(R.id.support_title).text)
        assertEquals("Purchases that did not arrive", row.findViewById<TextView>(R.id.support_description).text)

        row.performClick()
        val ticket = shadowOf(screen).nextStartedActivity
        assertEquals(RequestActivity::class.java.name, ticket.component!!.className)
        // The item's tag is appended after the three tags every ticket carries.
        assertEquals(listOf("sdk", "android", "get-rent", "payments"), ticket.getStringArrayListExtra(RequestActivity.TAGS))
        @Suppress("UNCHECKED_CAST")
        val fields = ticket.getSerializableExtra(RequestActivity.FIELDS) as List<CustomField>
        // These ids are checked exactly as given, and the item's own fieldId is not among them.
        assertEquals(listOf(360005945279L, 360005908000L, 360005946639L), fields.map { it.id })

        screen.findViewById<Button>(R.id.tickets_button).performClick()
        assertEquals(RequestListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.findViewById<Button>(R.id.close_button).performClick()
        assertTrue(screen.isFinishing)
    }
}
