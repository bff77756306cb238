package com.talratro.landlordgo.base.trend

import io.reactivex.Single

/** The game server's market trend of the moment. */
interface TrendService {
    fun trends(): Single<TrendsResponse>
}
