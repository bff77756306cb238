/*
 * Carries the player id from token verification, and that id may itself be null.
 */
package com.talratro.landlordgo.base.model.auth

import androidx.annotation.Keep

@Keep
data class AuthTokenVerificationResult(
    val playerId: String?,
)
