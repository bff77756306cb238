/*
 * Body for placing a bid; type defaults to SINGLE.
 */
package com.talratro.landlordgo.base.marketplace

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class BidRequest(val amount: Long, val type: Type = Type.SINGLE) {
    @Keep
    enum class Type {
        /**
         * Moshi writes this constant as single-bid.
         */
        @Json(name = "single-bid") SINGLE
    }
}
