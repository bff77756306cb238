/*
 * Request body that carries only a new player name.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class NameRequest(val name: String)
