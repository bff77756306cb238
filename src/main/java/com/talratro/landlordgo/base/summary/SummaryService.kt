package com.talratro.landlordgo.base.summary

import io.reactivex.Single

/** The game server's summary of the player: balance, property value, level and boost. */
interface SummaryService {
    fun summary(): Single<Summary>
}
