package com.talratro.landlordgo.base.agent

import io.reactivex.Observable
import javax.inject.Inject

/**
 * The player's agent, who travels to properties for them.
 */
class AgentRepository @Inject constructor(private val service: AgentService) {

    /** Whether the agent is out travelling. */
    fun agentActive(): Observable<Boolean> = service.agent().map { it.isTravelling() }.toObservable()
}
