/*
 * Share counts for one venue, with remaining shares derived from them.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VenueOwnership(
    val maxShares: Int,
    val boughtShares: Int
) : Serializable{
    /**
     * Set once at construction and kept out of equals; e.g. max 10, bought 3 gives 7.
     */
    val available = maxShares - boughtShares
}
