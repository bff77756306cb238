/*
 * Request body naming the one skill to buy.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

@Keep
data class BuySkillRequest(val skill: String)
