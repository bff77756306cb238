package com.talratro.landlordgo.base.summary

import io.reactivex.Observable
import javax.inject.Inject

/** The player's summary as the server gives it. */
class SummaryManager @Inject constructor(private val service: SummaryService) {

    fun observe(): Observable<Summary> = service.summary().toObservable()
}
