/*
 * Tutorial rent collection result; venue IDs read from the JSON "venues" key and default to empty.
 */
package com.talratro.landlordgo.base.rent

import androidx.annotation.Keep
import com.talratro.landlordgo.base.balance.Balance
import com.squareup.moshi.Json

@Keep
data class TutorialRentCollectResponse(
    @Json(name = "venues") val venueIds: List<String> = emptyList(),
    val rent: Long? = null,
    val balance: Balance? = null
)
