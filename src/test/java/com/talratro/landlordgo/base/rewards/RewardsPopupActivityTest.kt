/*
 * One test claims a coin reward and then a cash reward in the rewards popup, checking that the
 * toolbar balance rises by exactly the reward.
 */
package com.talratro.landlordgo.base.rewards

import android.view.View
import android.widget.TextView
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RewardsPopupActivityTest {

    private fun claim(model: RewardPopupModel, balanceView: Int): Pair<Long, Long> {
        val activity = Robolectric.buildActivity(
            RewardsPopupActivity::class.java, RewardsPopupActivity.createIntent(RuntimeEnvironment.getApplication(), model)
        ).setup().get()
        val balance = activity.findViewById<TextView>(balanceView)
        // The balance text is empty until it is loaded, so reading it earlier would fail to parse.
        awaitMain { balance.text.isNotEmpty() }
        // Thousands commas are stripped so that, for example, "10,000" parses as 10000.
        val before = balance.text.toString().replace(",", "").toLong()
        activity.findViewById<View>(R.id.claim_button).performClick()
        awaitMain { activity.isFinishing }
        // The same view is read after the popup finishes, so the value must already be updated
        // when it closes.
        return before to balance.text.toString().replace(",", "").toLong()
    }

    @Test
    fun claimAddsTheRewardToTheToolbar() {
        val (coinsBefore, coinsAfter) = claim(RewardPopupModel("Referral", "Ann joined", RewardPopupModel.TYPE_COINS, 30), R.id.balance_coins)
        assertEquals(coinsBefore + 30, coinsAfter)
        val (cashBefore, cashAfter) = claim(RewardPopupModel("Campaign", "Spring", RewardPopupModel.TYPE_CASH, 2_500), R.id.balance_cash)
        assertEquals(cashBefore + 2_500, cashAfter)
    }
}
