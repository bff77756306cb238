/*
 * Describes a special offer parsed from JSON by a Moshi-generated adapter, and Serializable so it
 * can be passed whole as one object. Defaults let absent keys fall back to null, to zero, or to -1
 * for time and intervalTime. isFor checks which window the offer targets by comparing
 * windowDisplay with a key such as BANK or DASHBOARD.
 */
package com.talratro.landlordgo.base.specialoffer

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import java.util.Locale

@JsonClass(
    generateAdapter = true
)
@Keep
public data class SpecialOffer(
    val UUID: String? = null,
    val bundleId: String? = null,
    val promoBitmap: String? = null,
    val iconURL: String? = null,
    val levelMin: Int = 0,
    val levelMinP: Float = 0.0f,
    val levelMax: Int = 0,
    val levelMaxP: Float = 0.0f,
    val windowDisplay: String? = null,
    val time: Long = -1,
    val rewardCoins: Int = 0,
    val rewardCash: Long = 0,
    val rewardSkills: String? = null,
    val buyButtonAppears: Float? = null,
    val closeButtonAppears: Float? = null,
    val startDateTime: Date? = null,
    val endDateTime: Date? = null,
    val intervalTime: Long = -1,
    val coinsBalanceChange: Long = 0,
    val skillsBought: List<String>? = null,
    val campaignID: List<String>? = null
) : Serializable {

    companion object {
        const val BANK = "openbank"
        const val DASHBOARD = "opendashboard"
    }

    /**
     * windowDisplay is lowercased in the default locale before the compare, so keys must be
     * lowercase: "OpenBank" matches BANK. A null windowDisplay gives null, which never equals key,
     * so the result is false.
     */
    fun isFor(key: String): Boolean {
        return windowDisplay?.toLowerCase(Locale.getDefault()) == key
    }
}
