package com.talratro.landlordgo.base.rent

import com.talratro.landlordgo.base.balance.Balance
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The game server's rent calls.
 */
interface RentService {
    /** The rent that came in while the player was away, and what was lost. */
    fun welcomeRent(): Single<WelcomeBackRentModel>

    /** The lost cash that coins can still recover, and their cost. */
    fun fetchCashRecovery(): Single<CashRecoveryResponse>

    /** Recovers the lost cash for its coins; the new balance comes back. */
    fun balanceObservable(): Observable<Balance>
}
