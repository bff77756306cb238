/*
 * Holds the coin count for a cash refill request as one field.
 */
package com.talratro.landlordgo.base.cashrefill

import androidx.annotation.Keep

@Keep
data class CashRefillRequest(
    val coins: Int
)
