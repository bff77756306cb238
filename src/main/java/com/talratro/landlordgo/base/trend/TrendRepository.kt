package com.talratro.landlordgo.base.trend

import io.reactivex.Observable
import javax.inject.Inject

/** The market trend that moves the value of one category's properties. */
class TrendRepository @Inject constructor(private val service: TrendService) {

    fun trend(): Observable<Trend> = service.trends().map { it.current }.toObservable()
}
