/*
 * Serializable paperwork record with a required end date; finishCost stays null when not supplied.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
data class Paperwork(
    val id: String = "",
    val endDate: Date,
    val finishCost: Int? = null
) : Serializable
