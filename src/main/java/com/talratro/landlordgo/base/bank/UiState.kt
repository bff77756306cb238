package com.talratro.landlordgo.base.bank

import com.talratro.landlordgo.base.ads.AdsConfigResponse

/**
 * What the bank shows of its free rewards: whether a video is ready, and today's ads and
 * influence configurations.
 */
data class UiState(
    val showMyPropertiesBtn: Boolean,
    val videoAvailable: Boolean = false,
    val adsConfig: AdsConfigResponse? = null,
    val bankConfig: AdsConfigResponse? = null
) {
    val coinsReward: Int? get() = adsConfig?.reward

    val influenceReward: Long? get() = bankConfig?.reward?.toLong()

    val canWatchVideo: Boolean get() = videoAvailable && (adsConfig?.leftToWatch ?: 0) > 0

    /** The day's first influence is claimed as it is, the others after an ad; none left gives null. */
    val influenceState: String?
        get() = bankConfig?.takeIf { it.leftToWatch > 0 }?.let {
            if (it.leftToWatch == it.dailyLimit) "influence_claim" else "influence_ad"
        }
}
