package com.talratro.landlordgo.base.animation

import android.view.View
import android.view.ViewGroup

/**
 * Money leaving or reaching the player on the main screen.
 */
object CashAnimator {

    interface Listener {
        fun onCoinsSpent(coins: Int, fromView: View, completion: (() -> Unit)?)
        fun onCashSpent(cash: Long, fromView: View, completion: (() -> Unit)?)
        fun onCashAndCoinsSpent(cash: Long, coins: Int, fromView: View, completion: (() -> Unit)?)
        fun onCashEarned(cash: Long, fromView: View, completion: (() -> Unit)?)
    }

    /** Spent money flies from the view to the top of the screen. */
    fun animateCoins(fromView: View, container: ViewGroup, completion: (() -> Unit)?) =
        CashCoinsAnimator.animateCoins(fromView, container, container) { completion?.invoke() }

    fun animateCash(fromView: View, container: ViewGroup, completion: (() -> Unit)?) =
        CashCoinsAnimator.animateCash(fromView, container, container) { completion?.invoke() }

    fun animateCashAndCoins(fromView: View, container: ViewGroup, completion: (() -> Unit)?) {
        CashCoinsAnimator.animateCash(fromView, container, container) {}
        animateCoins(fromView, container, completion)
    }

    /** Earned cash flies from the view to the balance. */
    fun animateCashToBalance(fromView: View, balanceView: View, container: ViewGroup, completion: (() -> Unit)?) =
        CashCoinsAnimator.animateCash(fromView, balanceView, container) { completion?.invoke() }
}
