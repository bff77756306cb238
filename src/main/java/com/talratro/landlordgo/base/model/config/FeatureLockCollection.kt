/*
 * Groups one FeatureLock for each of eight features. @Json maps snake_case keys such as offers_tab
 * onto the Kotlin property names, while boost and marketplace match as written.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class FeatureLockCollection(
    val boost: FeatureLock,
    val marketplace: FeatureLock,
    @Json(name = "offers_tab") val offers: FeatureLock,
    @Json(name = "skill_innovator") val skillInnovator: FeatureLock,
    @Json(name = "skill_auctineer") val skillAuctioneer: FeatureLock,
    @Json(name = "skill_landlord") val skillLandlord: FeatureLock,
    @Json(name = "skill_accountant") val skillAccountant: FeatureLock,
    @Json(name = "skill_speculator") val skillSpeculator: FeatureLock
)
