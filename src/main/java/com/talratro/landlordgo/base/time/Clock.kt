package com.talratro.landlordgo.base.time

/**
 * The current time in epoch milliseconds, as compared with [java.util.Date.getTime].
 */
object Clock {
    fun now(): Long = System.currentTimeMillis()
}
