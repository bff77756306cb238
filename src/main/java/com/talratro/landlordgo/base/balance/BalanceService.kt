package com.talratro.landlordgo.base.balance

import io.reactivex.Single

/**
 * The game server's view of the player's balance.
 */
interface BalanceService {
    fun balance(): Single<Balance>
}
