/*
 * Full player profile from JSON: identity, country, level, empire value, three capacity limits, a
 * guest flag and an optional expiration date, plus a display string for the empire value.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import com.talratro.landlordgo.base.util.format.AmountFormatter

import com.squareup.moshi.Json

import java.io.Serializable
import java.util.Date

@Keep
data class PlayerProfile(
    @Json(name = "photo") val photoUrl: String,
    @Json(name = "avatar") val avatarUrl: String?,
    @Json(name = "avatarId") val avatarId: String? = "disable",
    val name: String,
    val countryCode: String?,
    val level: Int,
    val empireValue: Long,
    val marketplaceCapacity: Int,
    val paperworkCapacity: Int,
    val portfolioCapacity: Int,
    val isGuest: Boolean,
    val expirationDate: Date?
) : Serializable {

    /**
     * Formatted with the default AmountFormatter style on every read rather than stored, so it
     * always follows empireValue.
     */
    val empireValueText: String
        get() = AmountFormatter.format(empireValue, AmountFormatter.Style.DEFAULT)
}
