/*
 * Holds one Date, now, as a Serializable value kept through shrinking.
 */
package com.talratro.landlordgo.base.time

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
data class TimeResponse(
    val now: Date
) : Serializable
