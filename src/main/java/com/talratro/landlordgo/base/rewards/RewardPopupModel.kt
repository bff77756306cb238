package com.talratro.landlordgo.base.rewards

import android.content.Context
import com.talratro.landlordgo.base.R
import java.io.Serializable

/**
 * A reward to claim in the rewards popup: what it is for, and the cash or coins it gives.
 */
data class RewardPopupModel(
    val title: String,
    val message: String,
    val type: String,
    val amount: Long
) : Serializable {
    val isCash: Boolean
        get() = type == TYPE_CASH

    val isCoins: Boolean
        get() = type == TYPE_COINS

    companion object {
        const val TYPE_CASH = "cash"
        const val TYPE_COINS = "coins"

        /** The reward for joining through another player's link. */
        fun forReferrer(context: Context, reward: RewardRequestModel, referrerName: String) = RewardPopupModel(
            context.getString(R.string.reward_referral_title),
            context.getString(R.string.reward_referral_message, referrerName),
            reward.type, reward.amount
        )

        /** The reward of a campaign's link. */
        fun forCampaign(context: Context, reward: RewardRequestModel, campaignName: String) = RewardPopupModel(
            context.getString(R.string.reward_campaign_title),
            context.getString(R.string.reward_campaign_message, campaignName),
            reward.type, reward.amount
        )
    }
}
