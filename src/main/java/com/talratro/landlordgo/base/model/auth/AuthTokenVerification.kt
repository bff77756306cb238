/*
 * Holds a token-verification reply whose result may be null, so callers must check it first.
 */
package com.talratro.landlordgo.base.model.auth

import androidx.annotation.Keep

@Keep
data class AuthTokenVerification(
    val result: AuthTokenVerificationResult?,
)
