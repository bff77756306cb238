package com.talratro.landlordgo.base

/**
 * Told when the player asks to try a failed load again.
 */
fun interface RetryListener {
    fun onRetry()
}
