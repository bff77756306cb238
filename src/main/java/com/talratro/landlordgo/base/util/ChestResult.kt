package com.talratro.landlordgo.base.util

import com.talratro.landlordgo.base.cases.ChestReward
import io.reactivex.Single

/** What opening a case gave: its rewards, or why it failed. */
sealed class ChestResult {
    data class ChestResultSuccess(val value: ChestReward) : ChestResult()
    data class ChestResultFailure(val error: Throwable) : ChestResult()
}

object ChestResults {
    /** The case's rewards, or its failure, as a result that always arrives. */
    fun resultsOf(chest: Single<ChestReward>): Single<ChestResult> =
        chest.map<ChestResult> { ChestResult.ChestResultSuccess(it) }.onErrorReturn { ChestResult.ChestResultFailure(it) }
}
