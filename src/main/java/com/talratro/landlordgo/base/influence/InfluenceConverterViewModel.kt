/*
 * Holds the amount of influence the player chooses to invest, kept between zero and their current
 * balance, and works out the cash it would give. The relay starts at the full balance, and the
 * server's rate arrives once in the background. Investing sends the amount, stores the returned
 * balance and resets the choice to zero.
 */
package com.talratro.landlordgo.base.influence

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The influence to invest, up to what the player holds, and the cash it gives at the server's rate.
 */
class InfluenceConverterViewModel @Inject constructor(
    private val service: InfluenceService,
    private val balanceRepository: BalanceRepository
) : ViewModel() {

    /** All the player's influence at first, as the screen counts up to it. */
    private val influence = BehaviorRelay.createDefault(maxInfluence())
    private var cashPerInfluence = 0L
    private val disposables = CompositeDisposable()

    init {
        disposables.add(service.cashPerInfluence().subscribeOn(Schedulers.io()).subscribe({
            cashPerInfluence = it
            // Re-emits the current amount so observers recompute the cash with the rate now known.
            influence.accept(influence.value!!)
        }, ErrorHandler::handle))
    }

    fun maxInfluence(): Long = balanceRepository.currentBalance()?.influence ?: 0

    /**
     * E.g. with 10 influence held, 12 becomes 10 and -1 becomes 0.
     */
    fun setInfluence(value: Long) = influence.accept(value.coerceIn(0, maxInfluence()))

    fun increaseInfluence() = setInfluence(influence.value!! + 1)

    fun decreaseInfluence() = setInfluence(influence.value!! - 1)

    fun influenceUpdates(): Observable<Long> = influence

    /**
     * Until the rate arrives this gives 0; with a rate of 20, 5 influence gives 100.
     */
    fun cashFor(value: Long): Long = value * cashPerInfluence

    fun invest() {
        disposables.add(service.invest(influence.value!!).subscribeOn(Schedulers.io()).subscribe({
            balanceRepository.updateBalance(it)
            influence.accept(0)
        }, ErrorHandler::handle))
    }

    override fun onCleared() = disposables.dispose()
}
