/*
 * Holds the agent configs under JSON key id, and internal keeps the list visible only inside this
 * module.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class AgentConfigAdapter(internal val id: List<AgentConfig>)
