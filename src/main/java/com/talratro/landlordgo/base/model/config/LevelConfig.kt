/*
 * One level's settings: coins needed to level up, the refill value read from
 * cash_refill_cost_divider, and the category IDs unlocked.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class LevelConfig(
    internal val level: Int,
    @Json(name = "coins_for_level_up") val coinsForLevelUp: Int,
    @Json(name = "cash_refill_cost_divider") val refillCashPerCoin: Long,
    @Json(name = "categories_unlocked") val unlockedCategoriesIds: List<String>
)
