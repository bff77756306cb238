/*
 * Enumerates case rarities, each read from and written as its lowercase JSON string through Moshi.
 */
package com.talratro.landlordgo.base.cases

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
enum class CaseRarity: Serializable {
    @Json(name = "common")
    COMMON,
    @Json(name = "rare")
    RARE,
    @Json(name = "epic")
    EPIC,
    @Json(name = "legendary")
    LEGENDARY
}
