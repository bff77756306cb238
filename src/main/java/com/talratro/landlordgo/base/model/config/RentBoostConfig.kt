/*
 * Reads seven prices from the JSON keys "1" to "7" and exposes them, together with the level, as
 * one map keyed by those numbers.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RentBoostConfig(
        val level: Int,
        @Json(name = "1") private val priceFor1: Int,
        @Json(name = "2") private val priceFor2: Int,
        @Json(name = "3") private val priceFor3: Int,
        @Json(name = "4") private val priceFor4: Int,
        @Json(name = "5") private val priceFor5: Int,
        @Json(name = "6") private val priceFor6: Int,
        @Json(name = "7") private val priceFor7: Int
) {
    /**
     * Transient keeps the lazy delegate out of JSON binding, and the map is built on first read,
     * so price[3] gives priceFor3.
     */
    @delegate:Transient
    val price: Map<Int, Int> by lazy {
        mapOf(
                1 to priceFor1,
                2 to priceFor2,
                3 to priceFor3,
                4 to priceFor4,
                5 to priceFor5,
                6 to priceFor6,
                7 to priceFor7
        )
    }
}
