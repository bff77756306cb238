/*
 * Combines the selected day index, the level's price table from config and the coin balance into
 * render messages, keeping the latest for requestPurchase. observeRenderMessages must be called
 * and must have emitted before requestPurchase acts, since it stores the click callbacks and its
 * messages supply the state.
 */
package com.talratro.landlordgo.rentboost

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.rentboost.RentBoostRequest
import com.talratro.landlordgo.base.rentboost.RentBoostService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The rent boost: 1 to 7 days (selectedDays 0 to 6), priced in coins by the player's level. A buy
 * goes ahead when the coins are there, and otherwise leads to the bank.
 */
class RentBoostViewModel @Inject constructor(
    private val service: RentBoostService,
    private val configManager: ConfigManager,
    private val balanceRepository: BalanceRepository,
    private val playerLevel: Observable<Int>
) : ViewModel() {

    /**
     * Holds the zero-based index; the default 1 means two days.
     */
    private val selectedDays = BehaviorRelay.createDefault(1)
    private var current: RentBoostRenderMessage? = null
    private var onRentBoostClicked: () -> Unit = {}
    private var onBankClicked: () -> Unit = {}

    fun observeRenderMessages(onRentBoostClicked: () -> Unit, onBankClicked: () -> Unit): Observable<RentBoostRenderMessage> {
        this.onRentBoostClicked = onRentBoostClicked
        this.onBankClicked = onBankClicked
        // A level missing from config.rentBoost gives an empty price map, so no day is priced or
        // enabled.
        val prices = Observables.combineLatest(playerLevel, configManager.getConfig().toObservable()) { level, config ->
            config.rentBoost[level]?.price.orEmpty()
        }
        // The balance is refreshed once and then followed; nothing renders until that refresh
        // completes.
        val balance = balanceRepository.refreshBalance().ignoreElement().andThen(balanceRepository.balance())
        return Observables.combineLatest(selectedDays, prices, balance, ::render)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { current = it }
    }

    private fun render(index: Int, prices: Map<Int, Int>, balance: Balance): RentBoostRenderMessage {
        val price = prices[index + 1] ?: 0
        // Take prices {1: 10, 2: 20, 3: 30} and 25 coins: index 1 is the last affordable, so
        // affordableDays is 1. With 5 coins it is -1. A day without a price gets price 0 and is
        // never enabled.
        val affordableDays = (0..MAX_INDEX).lastOrNull { (prices[it + 1] ?: Int.MAX_VALUE) <= balance.coins } ?: -1
        return RentBoostRenderMessage(index, price, affordableDays, prices[index + 1] != null && price <= balance.coins)
    }

    /**
     * Clamps to 0..6, so increaseDays at 6 stays at 6.
     */
    fun updateDays(days: Int) = selectedDays.accept(days.coerceIn(0, MAX_INDEX))

    fun increaseDays() = updateDays(selectedDays.value!! + 1)

    fun decreaseDays() = updateDays(selectedDays.value!! - 1)

    fun requestPurchase() {
        // Nothing happens before the first render.
        val message = current ?: return
        if (message.enabled) onRentBoostClicked() else onBankClicked()
    }

    fun confirmPurchase(): Single<Balance> =
        service.boostRent(RentBoostRequest(selectedDays.value!! + 1)).doOnSuccess(balanceRepository::updateBalance)

    private companion object {
        const val MAX_INDEX = 6
    }
}
