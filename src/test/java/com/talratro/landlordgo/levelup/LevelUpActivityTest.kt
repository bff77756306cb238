/*
 * Tests level-up rewards built from a config with levels 2 to 8, where each level's second
 * LevelConfig argument is ten times its number and is counted as its coins, plus a feature lock
 * unlocking "boost" at level 5. intent() builds the LevelUpActivity intent for a level jump; its
 * serialized LevelUpModel holds the coins and rewards. The activity tests click claim and then
 * check the toolbar balance and the popup queue.
 */
package com.talratro.landlordgo.levelup

import co.evravan.getrent.R
import com.talratro.landlordgo.awaitMain
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.config
import com.talratro.landlordgo.base.levelup.LevelUpModel
import com.talratro.landlordgo.base.model.config.FeatureLock
import com.talratro.landlordgo.base.model.config.FeatureLockCollection
import com.talratro.landlordgo.base.model.config.FeatureLockExtraKeyAdapter
import com.talratro.landlordgo.base.model.config.LevelConfig
import com.talratro.landlordgo.base.rateus.RateUsConfig
import com.talratro.landlordgo.base.rewards.Reward
import com.talratro.landlordgo.rateus.RateUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LevelUpActivityTest {

    /**
     * One default FeatureLock fills the collection's seven remaining slots.
     */
    private val locked = FeatureLock()
    private val config = config(
        emptyList(),
        (2..8).map { LevelConfig(it, it * 10, 100, emptyList()) },
        FeatureLockExtraKeyAdapter(FeatureLockCollection(
            FeatureLock(unlockLevel = 5, feature = "boost"), locked, locked, locked, locked, locked, locked, locked
        ))
    )

    /**
     * Every test uses the same config and RateUsConfig; only the from and to levels change.
     */
    private fun intent(from: Int, to: Int) = LevelUpActivity.createIntent(
        RuntimeEnvironment.getApplication(), from, to, config, RateUsConfig(5, 3, 2)
    )

    @Test
    fun coinsCountForUpToThreeLevelsAndTheFeaturesOfTheNewOne() {
        // From 2 to 5 counts levels 3, 4 and 5: 30 + 40 + 50 = 120, one coin reward per level, and
        // the "boost" feature unlocked at 5.
        val model = intent(2, 5).getSerializableExtra(LevelUpModel::class.java.name) as LevelUpModel
        assertEquals(30 + 40 + 50, model.coins)
        assertEquals(listOf(30L, 40L, 50L), model.rewards.filter { it.type == Reward.TYPE_COINS }.map { it.amount })
        assertEquals(listOf("boost"), model.rewards.filter { it.type == "feature" }.map { it.feature })

        // From 2 to 8 still gives 120, because only the first three levels above the old one are
        // counted.
        val jump = intent(2, 8).getSerializableExtra(LevelUpModel::class.java.name) as LevelUpModel
        assertEquals(30 + 40 + 50, jump.coins)
    }

    @Test
    fun claimAddsTheCoinsToTheToolbarBalanceAndQueuesRateUsOnCrossingItsLevel() {
        val activity = Robolectric.buildActivity(LevelUpActivity::class.java, intent(4, 5)).setup().get()
        val coins = activity.findViewById<TextView>(R.id.balance_coins)
        val claim = activity.findViewById<View>(R.id.claim_button)
        awaitMain { claim.isShown && coins.text.isNotEmpty() }
        // Read only once the text is filled, so the claim's change can be measured against it.
        val before = coins.text.toString().toInt()

        claim.performClick()
        awaitMain { activity.isFinishing }
        // Claiming from 4 to 5 adds level 5's 50 coins to the toolbar.
        assertEquals(before + 50, coins.text.toString().toInt())

        var popup: PopupQueueManager.Popup? = null
        // Polls the queue until a popup appears and keeps it for the asserts.
        awaitMain { activity.queueManager.next()?.also { popup = it } != null }
        assertEquals("RATE_US", popup?.tag)
        assertEquals(RateUsActivity::class.java.name, popup?.intent?.component?.className)
    }

    @Test
    fun noRateUsOnceRatedOrWithinAPeriod() {
        val activity = Robolectric.buildActivity(LevelUpActivity::class.java, intent(5, 6)).setup().get()
        val claim = activity.findViewById<View>(R.id.claim_button)
        awaitMain { claim.isShown }
        claim.performClick()
        awaitMain { activity.isFinishing }
        // Advances the main looper by a second so that any delayed queueing would have happened
        // before the queue is found empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(activity.queueManager.next())
    }
}
