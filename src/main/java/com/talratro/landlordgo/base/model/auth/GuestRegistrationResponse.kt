/*
 * Guest registration reply whose player id and token are both declared non-null.
 */
package com.talratro.landlordgo.base.model.auth

import androidx.annotation.Keep

@Keep
data class GuestRegistrationResponse(
    val playerId: String,
    val token: String,
)
