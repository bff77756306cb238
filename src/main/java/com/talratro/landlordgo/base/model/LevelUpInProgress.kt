/*
 * A running level-up from one tier to another that ends at end, with its coin cost and the next
 * tier's valuation.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import java.io.Serializable
import java.util.Date

@Keep
data class LevelUpInProgress(
    val from: Int,
    val to: Int,
    val end: Date,
    val costInCoin: Int,
    val nextTierValuation: Long
) : Serializable
