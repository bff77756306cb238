/*
 * Wraps the one current Trend, with @Keep keeping its field through shrinking.
 */
package com.talratro.landlordgo.base.trend

import androidx.annotation.Keep

@Keep
data class TrendsResponse(
    val current: Trend
)
