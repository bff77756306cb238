package com.talratro.landlordgo.base.util

/** Steps of a count from one amount to another, for a balance that counts up. */
class BalanceStepper private constructor() {

    fun longSteps(from: Long, to: Long, steps: Int): List<Long> = (1..steps).map { from + (to - from) * it / steps }

    fun intSteps(from: Int, to: Int, steps: Int): List<Int> = longSteps(from.toLong(), to.toLong(), steps).map { it.toInt() }

    companion object {
        fun create() = BalanceStepper()
    }
}
