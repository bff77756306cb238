/*
 * Binds two popup layouts to code: the reward popup, filled once from a RewardPopupModel, and the
 * special offer, whose offer texts, price, buy-button visibility and lock state each change
 * through their own property or method. Buttons, frames and animation containers are exposed so
 * the screen can attach listeners and play animations itself. The text views stay private and
 * change only through these setters.
 */
package com.talratro.landlordgo.base.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.rewards.RewardPopupModel
import com.talratro.landlordgo.base.specialoffer.SpecialOfferState

class RewardsPopupBinding(root: View) : ViewDataBinding(root) {
    val appToolbar = AppToolbarBinding(root.findViewById(R.id.app_toolbar))
    val background: View = root.findViewById(R.id.background)
    val claimButton: Button = root.findViewById(R.id.claim_button)
    val rewardCashCoinsAnimation: FrameLayout = root.findViewById(R.id.reward_cash_coins_animation)
    private val title: TextView = root.findViewById(R.id.reward_title)
    private val message: TextView = root.findViewById(R.id.reward_message)
    private val amount: TextView = root.findViewById(R.id.reward_amount)

    fun setModel(model: RewardPopupModel) {
        title.text = model.title
        message.text = model.message
        amount.text = model.amount.toString()
    }
}

class SpecialOfferBinding(root: View) : ViewDataBinding(root) {
    val specialOfferRoot: View = root.findViewById(R.id.special_offer_root)
    val specialOfferFrame: View = root.findViewById(R.id.special_offer_frame)
    val closeButton: Button = root.findViewById(R.id.close_button)
    val getPromoButton: Button = root.findViewById(R.id.get_promo_button)
    val fakeCash: View = root.findViewById(R.id.fake_cash)
    val fakeCoins: View = root.findViewById(R.id.fake_coins)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val rewardCash: TextView = root.findViewById(R.id.reward_cash)
    private val rewardCoins: TextView = root.findViewById(R.id.reward_coins)

    var state: SpecialOfferState? = null
        set(value) {
            field = value
            // A reward of zero or less, or a missing state or offer, sets null text, so the label
            // is empty; e.g. rewardCash 500 shows "+500".
            rewardCash.text = value?.offer?.rewardCash?.takeIf { it > 0 }?.let { "+$it" }
            rewardCoins.text = value?.offer?.rewardCoins?.takeIf { it > 0 }?.let { "+$it" }
            getPromoButton.text = value?.price ?: ""
        }

    var buyVisible: Boolean = false
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // hidden. Visibility is separate from setPurchaseLocked, which only enables or
            // disables the button.
            getPromoButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    fun setPurchaseLocked(locked: Boolean) {
        getPromoButton.isEnabled = !locked
    }
}
