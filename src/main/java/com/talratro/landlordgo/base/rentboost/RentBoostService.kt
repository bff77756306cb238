package com.talratro.landlordgo.base.rentboost

import com.talratro.landlordgo.base.balance.Balance
import io.reactivex.Single

/**
 * The game server's rent boost: days of boosted rent bought with coins.
 */
interface RentBoostService {
    fun boostRent(request: RentBoostRequest): Single<Balance>
}
