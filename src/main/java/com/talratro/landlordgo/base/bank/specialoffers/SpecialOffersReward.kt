/*
 * Holds the values one reward grants, and every field is nullable, so a reward may set any subset
 * of them.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SpecialOffersReward(
    val coin: Int? = null,
    val cash: Long? = null,
    val skillName: String? = null,
    val levels: Int? = null,
    val allSkillsByLevels: Int? = null,
): Serializable
