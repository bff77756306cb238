/*
 * One bid with its id, amount and bidder, Serializable so it can be passed whole.
 */
package com.talratro.landlordgo.base.marketplace

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BidEntry(val id: String,
                    val amount: Long,
                    val bidder: String) : Serializable
