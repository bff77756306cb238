package com.talratro.landlordgo.base.agent

import io.reactivex.Single

/**
 * The game server's agent call.
 */
interface AgentService {
    fun agent(): Single<Agent>
}
