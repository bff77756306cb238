/*
 * Holds one availability flag, which defaults to false when not supplied.
 */
package com.talratro.landlordgo.base.ads

import androidx.annotation.Keep

@Keep
data class ClaimAdTokenResponse(
    val available: Boolean = false
)
