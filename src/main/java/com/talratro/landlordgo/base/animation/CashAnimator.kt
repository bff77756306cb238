package com.talratro.landlordgo.base.animation

import android.view.View
import android.view.ViewGroup

/**
 * Money leaving or reaching the player on the main screen.
 */
object CashAnimator {

    interface Listener {
        fun onCoinsSpent(coins: Int, fromView: View, completion: (() -> Unit)?) = completion?.invoke()
        fun onCashSpent(cash: Long, fromView: View, completion: (() -> Unit)?) = completion?.invoke()
        fun onCashAndCoinsSpent(cash: Long, coins: Int, fromView: View, completion: (() -> Unit)?) = completion?.invoke()
        fun onCashEarned(cash: Long, fromView: View, completion: (() -> Unit)?) = completion?.invoke()

        /** Coins paid from [fromView]. */
        fun animateCashDecrease(amount: Int, fromView: View, onComplete: (() -> Unit)?) = onComplete?.invoke()

        /** Cash earned at [fromView], flying to the balance. */
        fun animateBalanceChange(amount: Long, fromView: View, onComplete: (() -> Unit)?) = onComplete?.invoke()

        fun showRewardAnimation(amount: Long, count: Int, fromView: View, onComplete: (() -> Unit)?) = onComplete?.invoke()

        fun showCoinsAnimation(amount: Long, fromView: View, onComplete: (() -> Unit)?) = onComplete?.invoke()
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
