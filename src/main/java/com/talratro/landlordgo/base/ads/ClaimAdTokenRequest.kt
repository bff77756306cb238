/*
 * Wraps one required token string, which has no default value.
 */
package com.talratro.landlordgo.base.ads

import androidx.annotation.Keep

@Keep
data class ClaimAdTokenRequest(
    val token: String
)
