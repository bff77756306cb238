/*
 * Holds one required integer amount, which has no default value.
 */
package com.talratro.landlordgo.base.agent

import androidx.annotation.Keep

@Keep
data class AgentSpeedUpCoinsResponse(
    val amount: Int,
)
