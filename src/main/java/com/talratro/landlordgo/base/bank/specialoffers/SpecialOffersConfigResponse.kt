/*
 * Pairs a required id with its list of SpecialOffersReward entries, and neither field may be null.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SpecialOffersConfigResponse(
    val id: String,
    val rewards: List<SpecialOffersReward>,
) : Serializable
