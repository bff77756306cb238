/*
 * Carries recoverable cash plus an optional cost, defaulting to null.
 */
package com.talratro.landlordgo.base.rent

import androidx.annotation.Keep

@Keep
data class CashRecoveryResponse(
    val cashToRecover: Long,
    val recoveryCost: Int? = null
)
