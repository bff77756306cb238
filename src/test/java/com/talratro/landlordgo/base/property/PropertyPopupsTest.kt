/*
 * Robolectric tests open single-purpose popup screens one by one, each built through open. They
 * check what each screen returns in its result code or result intent, and what it changes on the
 * in-memory server. Screens that spend coins are checked against the server's 50 starting coins,
 * both where the coins are enough and where they run short. RecyclerView rows are tapped through
 * the click helper, and Rx streams exposed by a screen are observed with test() before the tap
 * that makes them emit.
 */
package com.talratro.landlordgo.base.property

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.collectiondetails.CollectionDetailViewModel
import com.talratro.landlordgo.base.collectiondetails.CollectionDetailsActivity
import com.talratro.landlordgo.base.confirmation.ConfirmationModel
import com.talratro.landlordgo.base.confirmation.ConfirmationPopupActivity
import com.talratro.landlordgo.base.filtervenues.FilterVenuesActivity
import com.talratro.landlordgo.base.influence.InfluenceConverterActivity
import com.talratro.landlordgo.base.onesky.LanguageItemModel
import com.talratro.landlordgo.base.ownershipcert.OwnershipCert
import com.talratro.landlordgo.base.ownershipcert.OwnershipCertActivity
import com.talratro.landlordgo.base.rentboost.RentBoostRequest
import com.talratro.landlordgo.base.singleactionactivity.SingleActionActivity
import com.talratro.landlordgo.base.singleactionactivity.SingleActionModel
import com.talratro.landlordgo.base.singlechoiceview.ChoiceViewModel
import com.talratro.landlordgo.base.singlechoiceview.SingleChoiceActivity
import com.talratro.landlordgo.base.singlechoiceview.SortKey
import com.talratro.landlordgo.gameServer
import com.talratro.landlordgo.oldMill
import com.talratro.landlordgo.base.model.PropertyUpgrade
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.base.propertycard.upgrades.PropertyUpgradeCardActivity
import com.talratro.landlordgo.base.propertycard.upgrades.PropertyUpgradeCardModel
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PropertyPopupsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = gameServer()

    /**
     * Builds the activity and runs it through setup, so it is started and visible before the test
     * reads its views.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun RecyclerView.click(position: Int) {
        // Rows exist only after the list has laid out, so this waits until position has a view
        // holder. Otherwise the !! on the next line would throw.
        awaitMain { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aCollectionIsShownAndATouchClosesIt() {
        val details = open(CollectionDetailsActivity::class.java,
            CollectionDetailsActivity.createIntent(app, CollectionDetailViewModel("City Centre", listOf("Old Mill"))))
        assertEquals("City Centre", details.findViewById<TextView>(R.id.collection_title).text)
        // A single ACTION_DOWN at (1, 1) is enough to close the collection screen.
        details.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(details.isFinishing)
    }

    @Test
    fun aCoinCostIsConfirmedOnlyWhenTheCoinsAreThere() {
        val affordable = open(ConfirmationPopupActivity::class.java, ConfirmationPopupActivity.createIntent(app, ConfirmationModel("Level up?", 40)))
        val action = affordable.findViewById<Button>(R.id.action_button)
        awaitMain { true }
        // 40 coins is within the 50 starting coins, so the action is enabled.
        assertTrue(action.isEnabled)
        action.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(affordable).resultCode)

        val dear = open(ConfirmationPopupActivity::class.java, ConfirmationPopupActivity.createIntent(app, ConfirmationModel("Level up?", 60)))
        // 60 coins is more than 50, so the button must turn off.
        awaitMain { !dear.findViewById<Button>(R.id.action_button).isEnabled }
        dear.findViewById<Button>(R.id.cancel_button).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dear).resultCode)
    }

    @Test
    fun theMapFilterSavesItsSwitchesAndReturnsTheChoice() {
        val filter = open(FilterVenuesActivity::class.java, FilterVenuesActivity.createIntent(app, "FILTER_VALUE_2", showLockedVenuesSwitch = true))
        filter.findViewById<CompoundButton>(R.id.first_switch).performClick()
        // The switch state is written to persistence as soon as it is clicked, not only when the
        // screen closes.
        assertTrue(filter.persistence.isFirstFilterEnabled())
        // Subscribing before the row tap lets the test observer capture the chosen state when it
        // is emitted.
        val chosen = filter.mapFilterState.test()
        filter.findViewById<RecyclerView>(R.id.collections_list).click(1)
        awaitMain { filter.isFinishing }
        // Row 1 stands for "old_town", which comes back both in the result extra and on
        // mapFilterState.
        assertEquals("old_town", shadowOf(filter).resultIntent.getStringExtra("result_state"))
        chosen.assertValue("old_town")

        val cleared = open(FilterVenuesActivity::class.java, FilterVenuesActivity.createIntent(app, "old_town"))
        cleared.findViewById<Button>(R.id.clear_filter_button).performClick()
        // Clearing the filter returns the literal "no filter" under the same extra.
        assertEquals("no filter", shadowOf(cleared).resultIntent.getStringExtra("result_state"))
    }

    @Test
    fun influenceIsConvertedToCashAndInvested() {
        server.balance = Balance(cash = 1_000, coins = 50, influence = 30)
        // A throwaway confirmation popup is opened only to refresh its balanceRepo. The converter
        // opened next then starts from 30 influence.
        open(ConfirmationPopupActivity::class.java, ConfirmationPopupActivity.createIntent(app, ConfirmationModel("", 0)))
            .balanceRepo.refreshBalance().blockingGet()
        val converter = open(InfluenceConverterActivity::class.java, InfluenceConverterActivity.createIntent(app))
        val invest = converter.findViewById<Button>(R.id.invest_button)
        // 30 influence is offered as $3,000, which is 100 cash for each point.
        awaitMain { converter.findViewById<SeekBar>(R.id.converter_seek_bar).progress == 30 && invest.text == "$3,000" }
        converter.findViewById<Button>(R.id.decrease_influence_button).performClick()
        awaitMain { converter.findViewById<TextView>(R.id.influence_amount_text).text == "29" }
        invest.performClick()
        awaitMain { server.balance.influence == 1L }
        // Investing 29 of 30 leaves 1 influence and adds 29 × 100 = 2,900 cash.
        assertEquals(1_000L + 2_900, server.balance.cash)
    }

    @Test
    fun theCertificateShowsItsColourAndTheLiveAvatarAndLeadsToThePortfolio() {
        val cert = open(OwnershipCertActivity::class.java, OwnershipCertActivity.createIntent(app, OwnershipCert("Old Mill", 3, "#FF7043")))
        awaitMain { cert.findViewById<TextView>(R.id.cert_avatar).text == "avatar_1" }
        // The colour string "#FF7043" has no alpha, so it is read as the opaque 0xFFFF7043.
        assertEquals(0xFFFF7043.toInt(), (cert.findViewById<android.view.View>(R.id.background).background as GradientDrawable).color?.defaultColor)
        cert.findViewById<Button>(R.id.portfolio_button).performClick()
        // The portfolio button finishes with result code 2 rather than RESULT_OK.
        assertEquals(2, shadowOf(cert).resultCode)
        assertTrue(cert.isFinishing)
    }

    @Test
    fun anUpgradeIsBoughtWithCoinsAndItsButtonIsOffWhenCoinsAreShort() {
        val venue = oldMill()
        server.portfolio += PortfolioEntry(venue, 3, 100, Purchase(Date()), null)
        // Two upgrades for "v1" cost 20 and 80 coins, and neither is bought yet.
        server.venueUpgrades["v1"] = mutableListOf(PropertyUpgrade(1, 20, false), PropertyUpgrade(2, 80, false))
        fun card(upgrade: Int, price: Int) = open(PropertyUpgradeCardActivity::class.java, PropertyUpgradeCardActivity.createIntent(app,
            PropertyUpgradeCardModel("v1", upgrade, price, false, PropertyUpgradeCardModel.UpgradeCard(PropertyUpgradeCardModel.Upgrade("Garden", false), false))))

        val bought = card(1, 20)
        val upgrades = bought.buyUpgradeRelay.test()
        bought.findViewById<Button>(R.id.buy_upgrade_button).performClick()
        awaitMain { bought.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bought).resultCode)
        // 50 − 20 = 30 coins remain after the first upgrade.
        assertEquals(30, server.balance.coins)
        // The relay emits the same upgrade with its bought flag now true.
        upgrades.assertValue(PropertyUpgrade(1, 20, true))

        // The second card opens after the first purchase, so its 80 coins are checked against the
        // 30 left.
        assertFalse(card(2, 80).findViewById<Button>(R.id.buy_upgrade_button).isEnabled)
    }

    @Test
    fun aSingleActionRunsItsCallAndClosesOrShowsTheErrorScreen() {
        val model = SingleActionModel(R.drawable.coin, "Boost", showCoins = true, coins = 5)
        // Turned, the screen is made again and its action still runs.
        val popup = Robolectric.buildActivity(SingleActionActivity::class.java,
            SingleActionActivity.newIntent(app, model) { server.boostRent(RentBoostRequest(1)).ignoreElement() }).setup().recreate().get()
        popup.findViewById<Button>(R.id.action_button).performClick()
        awaitMain { popup.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(popup).resultCode)
        // The rent boost costs 5 of the 50 coins, leaving 45.
        assertEquals(45, server.balance.coins)

        // With no coins the same boost is refused, so the screen stays open and shows the retry
        // snackbar.
        server.balance = Balance(coins = 0)
        val refused = open(SingleActionActivity::class.java,
            SingleActionActivity.newIntent(app, model) { server.boostRent(RentBoostRequest(1)).ignoreElement() })
        refused.findViewById<Button>(R.id.action_button).performClick()
        awaitMain { refused.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.text == "Retry" }
        assertFalse(refused.isFinishing)
    }

    @Test
    fun aChoiceReturnsTheModelOrTheIdOrEmptyAndATitleIsRequired() {
        val languages = open(SingleChoiceActivity::class.java, SingleChoiceActivity.newLanguageIntent(app,
            listOf(LanguageItemModel("en", "English"), LanguageItemModel("de", "Deutsch")), "en"))
        languages.findViewById<RecyclerView>(R.id.choice_list).click(1)
        // The language list returns the whole chosen ChoiceViewModel under "model", here the one
        // with id "de".
        assertEquals("de", (shadowOf(languages).resultIntent.getSerializableExtra("model") as ChoiceViewModel).id)
        awaitMain { languages.isFinishing }

        val sort = open(SingleChoiceActivity::class.java, SingleChoiceActivity.newSortIntent(app,
            listOf(SortKey<String>("value", R.string.sort_title, R.drawable.coin)), null))
        sort.findViewById<RecyclerView>(R.id.choice_list).click(0)
        // The sort list returns only the id under "id", and clearing sets the literal "empty".
        assertEquals("value", shadowOf(sort).resultIntent.getStringExtra("id"))
        sort.findViewById<Button>(R.id.clear_button).performClick()
        assertEquals("empty", shadowOf(sort).resultIntent.getStringExtra("id"))

        val untitled = Intent(app, SingleChoiceActivity::class.java).putExtra("choices", arrayListOf<ChoiceViewModel>())
        // This intent has choices but no title, so create must throw IllegalArgumentException.
        val refused = runCatching { Robolectric.buildActivity(SingleChoiceActivity::class.java, untitled).create() }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
    }
}
