package com.talratro.landlordgo.push

import androidx.annotation.Keep

/**
 * Request object for registering a firebase token
 */
@Keep
data class PushRegisterRequest(val token: String)
