/*
 * Holds one case's coordinates, distance, range text, expiry time and rarity.
 */
package com.talratro.landlordgo.base.cases

import androidx.annotation.Keep
import java.util.Date

@Keep
data class CaseDetail(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val distance: Int,
    val range: String,
    val expiresAt: Date,
    val rarity: CaseRarity
)
