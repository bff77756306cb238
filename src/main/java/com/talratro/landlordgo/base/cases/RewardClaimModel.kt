package com.talratro.landlordgo.base.cases

import com.talratro.landlordgo.base.util.ChestResult
import com.talratro.landlordgo.base.util.ChestResult.ChestResultSuccess

/** A case as the claim screen shows it: its rarity, then what opening it gave. */
data class RewardClaimModel(val rarity: CaseRarity, val chestResult: ChestResult? = null) {

    val rewards: List<RewardDetail> get() = (chestResult as? ChestResultSuccess)?.value?.rewards.orEmpty()

    fun isClaimable() = chestResult is ChestResultSuccess
}

/** One reward of an opened case, as a row. */
data class RewardViewModel(val reward: RewardDetail, val id: String) : java.io.Serializable

/** The claim screen, which a case's fragment asks to show the rewards. */
interface ClaimCaseView {
    fun updateRewardOverlay()
}
