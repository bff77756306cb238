/*
 * Exercises the profile screens against the fake game server: ProfileActivity for another player
 * and for the player, its portfolio popup, the avatar and name editor, and the tabbed
 * ProfileActivity in the profile package. Portfolios are seeded in server.holdings for other
 * players or in server.portfolio for the player. Rows are read from RecyclerView view holders once
 * awaitMain sees them bound. Sections that open through a MotionLayout are drawn onto a bitmap
 * canvas until they reach their end state. Started activities are read from the shadow to see
 * where a click leads.
 */
package com.talratro.landlordgo.base.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.changename.ChangeNameActivity
import com.talratro.landlordgo.base.offer.MakePropertyOfferActivity
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.oldMill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()

    /**
     * Gives p-ann the given number of entries, each a copy of oldMill with id v0, v1, … and name
     * Mill 0, Mill 1, …, and each holding 2 shares. annHolds(2) therefore means 2 properties and 4
     * shares.
     */
    private fun annHolds(properties: Int) {
        server.holdings["p-ann"] = MutableList(properties) { PortfolioEntry(oldMill().copy(id = "v$it", name = "Mill $it"), 2, 500, Purchase(Date()), null) }
    }

    /**
     * Waits until the first row is bound, then returns the names of every row that has a bound
     * view holder, in adapter order. mapNotNull skips rows that are not laid out, so the list can
     * be shorter than itemCount.
     */
    private fun RecyclerView.rowTexts(): List<String> {
        awaitMain { (adapter?.itemCount ?: 0) > 0 && findViewHolderForAdapterPosition(0) != null }
        return (0 until adapter!!.itemCount).mapNotNull {
            findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.portfolio_entry_name)?.text?.toString()
        }
    }

    @Test
    fun anotherPlayersProfileShowsTheirPortfolioAndAnEntryOpensMakeOffer() {
        annHolds(2)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.newIntent(app, "p-ann")).setup().get()
        awaitMain { screen.findViewById<TextView>(R.id.profile_name).text == "Ann" }
        val portfolio = screen.findViewById<View>(R.id.other_player_portfolio_view)
        // 2 entries with 2 shares each give the 4 shares in the header.
        assertEquals("Portfolio: 2 properties, 4 shares", portfolio.findViewById<TextView>(R.id.section_header).text)
        // With fewer than 20 entries the header opens the section.
        portfolio.findViewById<View>(R.id.section_header).performClick()
        // The section opens as the screen is drawn, frame by frame.
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888))
        // MotionLayout advances its transition only as it is drawn, so each poll draws the section
        // onto a 480 × 800 bitmap until it reaches the end state.
        awaitMain { portfolio.draw(frame); (portfolio as MotionLayout).currentState == R.id.end }
        val rows = portfolio.findViewById<RecyclerView>(R.id.section_body)
        assertEquals(listOf("Mill 0", "Mill 1"), rows.rowTexts())
        // Clicking another player's entry starts the make-offer screen.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val offer = shadowOf(screen).nextStartedActivity
        assertEquals(MakePropertyOfferActivity::class.java.name, offer.component!!.className)
    }

    @Test
    fun aLongPortfolioShowsNineteenAndThePopupAllWhoseEntriesOpenMakeOffer() {
        annHolds(25)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.newIntent(app, "p-ann")).setup().get()
        val portfolio = screen.findViewById<View>(R.id.other_player_portfolio_view)
        // With 25 entries the section lists only 19, and the header starts the popup instead of
        // opening the section.
        awaitMain { portfolio.findViewById<RecyclerView>(R.id.section_body).adapter?.itemCount == 19 }
        portfolio.findViewById<View>(R.id.section_header).performClick()
        val popupIntent = shadowOf(screen).nextStartedActivity
        assertEquals(PortfolioListPopupActivity::class.java.name, popupIntent.component!!.className)

        // The popup is built from the same intent the profile started, and it lists all 25
        // entries.
        val popup = Robolectric.buildActivity(PortfolioListPopupActivity::class.java, popupIntent).setup().get()
        val rows = popup.findViewById<RecyclerView>(R.id.section_body)
        awaitMain { rows.adapter?.itemCount == 25 }
        // Called only to wait until rows are bound before the first one is clicked.
        rows.rowTexts()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(MakePropertyOfferActivity::class.java.name, shadowOf(popup).nextStartedActivity.component!!.className)
        popup.findViewById<Button>(R.id.portfolio_close_button).performClick()
        assertTrue(popup.isFinishing)
    }

    @Test
    fun theOwnProfileShowsItsCollectionsAndAchievements() {
        server.portfolio += PortfolioEntry(oldMill(), 3, 1_000, Purchase(Date()), null)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.newIntent(app, null)).setup().get()
        // 3 shares at 1,000 give the empire worth of 3,000.
        awaitMain { screen.findViewById<TextView>(R.id.profile_details).text == "Level 1 · empire worth 3,000" }
        val collections = screen.findViewById<RecyclerView>(R.id.collections_list)
        awaitMain { collections.adapter?.itemCount == 1 && collections.findViewHolderForAdapterPosition(0) != null }
        val row = collections.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("old_town", row.findViewById<TextView>(R.id.collection_name).text)
        // The player's single entry counts as 1 of 2 toward old_town.
        assertEquals("1/2", row.findViewById<TextView>(R.id.collection_progress).text)
        val achievements = screen.findViewById<View>(R.id.other_player_achievements_view)
        awaitMain { achievements.findViewById<TextView>(R.id.section_header).text == "Achievements 0/1" }
        // 0 of 1 achievements are done, and the landlord achievement stands at 1 of 5.
        assertEquals("landlord: 1/5", achievements.findViewById<TextView>(R.id.section_body).text)
        // The player's own shares are no offer's.
        val portfolio = screen.findViewById<View>(R.id.other_player_portfolio_view)
        val rows = portfolio.findViewById<RecyclerView>(R.id.section_body)
        awaitMain { rows.adapter?.itemCount == 1 }
        portfolio.findViewById<View>(R.id.section_header).performClick()
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888))
        awaitMain { portfolio.draw(frame); (portfolio as MotionLayout).currentState == R.id.end }
        assertEquals(listOf("Old Mill"), rows.rowTexts())
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The check is that clicking the entry starts no activity at all.
        assertNull(shadowOf(screen).nextStartedActivity)

        // Coming back to the screen loads again without adding more spacing.
        Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.newIntent(app, null)).setup().pause().stop().restart().start().resume()
        assertEquals(1, collections.itemDecorationCount)
    }

    @Test
    fun aProfileThatFailsToLoadShowsTheErrorWithRetry() {
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.newIntent(app, "p-nobody")).setup().get()
        // Loading p-nobody fails, and the failure shows as a snackbar with the error_message
        // string.
        awaitMain { screen.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(app.getString(R.string.error_message), screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileEditorActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()

    /**
     * Opens the editor and waits until it shows avatar_1, the starting avatar both tests rely on.
     */
    private fun open() = Robolectric.buildActivity(ProfileEditorActivity::class.java, ProfileEditorActivity.createIntent(app)).setup().get().also { screen ->
        awaitMain { screen.findViewById<TextView>(R.id.header_avatar).text == "avatar_1" }
    }

    @Test
    fun aPickedAvatarIsSavedOnBackAndTheNameComesFromTheChangeNameScreen() {
        val screen = open()
        // The avatar grid is the ViewPager's first child, and clicking position 1 picks avatar_2.
        val avatars = (screen.findViewById<ViewPager>(R.id.view_pager).getChildAt(0) as RecyclerView)
        awaitMain { avatars.findViewHolderForAdapterPosition(1) != null }
        avatars.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        awaitMain { screen.findViewById<TextView>(R.id.header_avatar).text == "avatar_2" }

        screen.findViewById<Button>(R.id.change_name_button).performClick()
        // The name comes back through startActivityForResult with request code 13. receiveResult
        // feeds back a Pair of name and country code, and PL is shown as Poland.
        val changeName = shadowOf(screen).nextStartedActivityForResult
        assertEquals(13, changeName.requestCode)
        assertEquals(ChangeNameActivity::class.java.name, changeName.intent.component!!.className)
        shadowOf(screen).receiveResult(changeName.intent, Activity.RESULT_OK,
            Intent().putExtra("name_and_country", Pair("Bob", "PL")))
        assertEquals("Bob", screen.findViewById<TextView>(R.id.header_name).text)
        assertEquals("Poland", screen.findViewById<TextView>(R.id.header_country).text)

        // Back saves the changed avatar to the server and then finishes with RESULT_OK, which is
        // why the test awaits finishing.
        screen.onBackPressed()
        awaitMain { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("avatar_2", server.profile.avatarId)
    }

    @Test
    fun leavingWithTheSameAvatarSavesNothing() {
        val screen = open()
        // With the avatar unchanged, the back button finishes at once with RESULT_CANCELED and the
        // server keeps avatar_1.
        screen.findViewById<Button>(R.id.back_button).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertEquals("avatar_1", server.profile.avatarId)
    }
}

@RunWith(RobolectricTestRunner::class)
class TabbedProfileActivityTest {

    @Test
    fun anotherPlayersThreePagesShowTheirDetailsPortfolioAndAchievements() {
        val server = gameServer()
        server.holdings["p-ann"] = mutableListOf(PortfolioEntry(oldMill(), 4, 1_000, Purchase(Date()), null))
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(com.talratro.landlordgo.profile.ProfileActivity::class.java,
            com.talratro.landlordgo.profile.ProfileActivity.createIntent(app, "p-ann")).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        // Reads the tab_body text of the fragment on the current page, taken from the pager's
        // FragmentPagerAdapter.
        fun pageText() = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem)
            .requireView().findViewById<TextView>(R.id.tab_body).text.toString()
        awaitMain { screen.findViewById<TextView>(R.id.profile_name).text == "Ann" }
        // 4 shares at 1,000 give the worth of 4,000. Page 0 holds the details, page 1 the
        // portfolio and page 2 the achievements.
        awaitMain { pageText() == "Ann\nLevel 0 · empire worth 4,000" }
        pager.currentItem = 1
        awaitMain { pageText() == "Old Mill: 4 × 4,000" }
        pager.currentItem = 2
        awaitMain { pageText() == "landlord: 1/5" }
    }
}
