/*
 * Holds a player id with expiresAt and boughtDate timestamps, each nullable and defaulting to
 * null.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
data class SpecialOffersStateResponse(
    val playerID: String? = null,
    val expiresAt: Date? = null,
    val boughtDate: Date? = null,
): Serializable
