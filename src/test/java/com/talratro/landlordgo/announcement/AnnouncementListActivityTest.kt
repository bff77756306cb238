/*
 * Opens AnnouncementListActivity under Robolectric and reads the titles shown in its list. The
 * titles helper waits until the RecyclerView has items and a bound first row, then reads every
 * row; a row not yet laid out would make its !! throw. The test checks that without an extra the
 * server's announcements appear newest first, and that an announcements extra replaces them.
 */
package com.talratro.landlordgo.announcement

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.gameServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AnnouncementListActivityTest {

    private fun titles(intent: Intent): List<String> {
        val list = Robolectric.buildActivity(AnnouncementListActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.announcement_list)
        awaitMain { (list.adapter?.itemCount ?: 0) > 0 && list.findViewHolderForAdapterPosition(0) != null }
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.announcement_title).text.toString()
        }
    }

    @Test
    fun theIntentsAnnouncementsOrElseTheServersNewestFirst() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity::class.java)
        // The dates are 1,000 and 2,000 ms, so "New rent rules" must come first even though it was
        // added second.
        gameServer().announcements += listOf(Announcement("a1", "Old news", "…", Date(1_000)), Announcement("a2", "New rent rules", "…", Date(2_000)))
        assertEquals(listOf("New rent rules", "Old news"), titles(intent))

        val given = arrayListOf(Announcement("a3", "Welcome", "Hello", Date()))
        // Intent(intent) copies the base intent, so the extra is given only to this second screen.
        assertEquals(listOf("Welcome"), titles(Intent(intent).putExtra("announcements", given)))
    }
}
