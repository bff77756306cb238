/*
 * Pairs a rent amount, stored as a Long, with its Date.
 */
package com.talratro.landlordgo.base.lastprofit

import androidx.annotation.Keep
import java.util.Date

@Keep
data class Profit(val rent: Long, val date: Date)
