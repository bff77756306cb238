/*
 * Holds an integer share count read from the number_of_shares JSON key.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class BuyProperty(
    @Json(name = "number_of_shares") val numberOfShares: Int,
)
