package com.talratro.landlordgo.base.balance

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's balance as the server last gave it.
 */
@Singleton
class BalanceRepository @Inject constructor(private val service: BalanceService) {

    private val balance = BehaviorRelay.create<Balance>()

    /** The balance and each change of it; with none known yet, it is asked of the server first. */
    fun balance(): Observable<Balance> = if (balance.hasValue()) balance else refreshBalance().ignoreElement().andThen(balance)

    fun currentBalance(): Balance? = balance.value

    /** The change that the last balance made, less what a toolbar update has told of it since. */
    var untoldChange = Balance()

    fun updateBalance(newBalance: Balance) {
        balance.value?.let { untoldChange = Balance(newBalance.cash - it.cash, newBalance.coins - it.coins, newBalance.influence - it.influence) }
        balance.accept(newBalance)
    }

    /** Adds coins that the server has granted to the balance known here. */
    fun addCoins(coins: Int) = balance.value?.let { updateBalance(it.copy(coins = it.coins + coins)) }

    /** Asks the server again and keeps its answer. */
    fun refreshBalance(): Single<Balance> = service.balance().doOnSuccess(::updateBalance)
}
