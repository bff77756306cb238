package com.talratro.landlordgo.base.cashrefill

import com.talratro.landlordgo.base.balance.Balance
import io.reactivex.Single

/**
 * The game server's cash refill: coins turned into cash at the player's level's rate.
 */
interface CashRefillService {
    fun refill(request: CashRefillRequest): Single<Balance>
}
