/*
 * Reward request data; Moshi maps type to the JSON key "reward", and skillName may be null.
 */
package com.talratro.landlordgo.base.rewards

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RewardRequestModel(@Json(name = "reward") val type: String, val amount: Long, val skillName: String?)
