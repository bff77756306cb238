/*
 * One reward, which Moshi reads from the JSON fields "type" and "value".
 */
package com.talratro.landlordgo.base.cases

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class RewardDetail(
    @Json(name = "type") val rewardType: String,
    @Json(name = "value") val rewardValue: Int
) : Serializable
