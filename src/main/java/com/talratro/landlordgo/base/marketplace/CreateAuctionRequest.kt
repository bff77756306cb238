/*
 * Body for auctioning shares of a venue; featured defaults to false, and duration is plain text.
 */
package com.talratro.landlordgo.base.marketplace

import androidx.annotation.Keep

@Keep
data class CreateAuctionRequest(
        val venueId: String,
        val shares: Int,
        val duration: String,
        val featured: Boolean = false
)
