/*
 * Holds two required watch counts, plus a reward and reset date that default to null.
 */
package com.talratro.landlordgo.base.ads

import androidx.annotation.Keep
import java.util.Date

@Keep
data class AdsConfigResponse(
    val leftToWatch: Int,
    val dailyLimit: Int,
    val reward: Int? = null,
    val resetDate: Date? = null,
)
