/*
 * Price data: cash and regularCash amounts plus per-share coin and influence rates, mapped from
 * the JSON keys cashExchange and influence.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import com.squareup.moshi.Json

import java.io.Serializable

@Keep
data class Price(
    val cash: Long,
    val regularCash: Long,
    @Json(name = "cashExchange") val coinsPerShare: Int,
    @Json(name = "influence") val influencePerShare: Double
) : Serializable
