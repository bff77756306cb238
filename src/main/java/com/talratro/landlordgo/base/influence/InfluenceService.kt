package com.talratro.landlordgo.base.influence

import com.talratro.landlordgo.base.balance.Balance
import io.reactivex.Single

/**
 * The game server's influence exchange: the cash one influence gives, and investing influence.
 */
interface InfluenceService {
    fun cashPerInfluence(): Single<Long>

    fun invest(influence: Long): Single<Balance>
}
