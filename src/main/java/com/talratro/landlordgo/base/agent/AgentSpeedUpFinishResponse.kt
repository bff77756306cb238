/*
 * Wraps the Agent state after a speed-up; it must always be supplied.
 */
package com.talratro.landlordgo.base.agent

import androidx.annotation.Keep

@Keep
data class AgentSpeedUpFinishResponse(
    val afterSpeedUp: Agent,
)
