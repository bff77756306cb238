package com.talratro.landlordgo.base.trend

import androidx.annotation.Keep
import com.talratro.landlordgo.base.venue.Venue2
import java.io.Serializable
import java.util.Date

@Keep
data class Trend(
    val categoryId: String,
    val endTime: Date,
    val trend: Double
) : Serializable {
    /**
     * False for a null venue.
     */
    fun isVenueTrend(venue: Venue2?) = venue != null && categoryId == venue.categoryId

    fun trendPercentageValue() = "${trendValue()}%"

    fun trendText() = trendMark() + trendValue().toString() + "%"

    // A falling trend carries its own minus, so only a rising one is marked.
    private fun trendMark() = if (trendValue() > 0) "+" else ""

    /**
     * Truncates toward zero, e.g. 0.057 gives 5 and -0.009 gives 0.
     */
    private fun trendValue() = (trend * 100).toInt()
}
