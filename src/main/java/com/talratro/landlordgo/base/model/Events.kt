/*
 * Wraps the list of rent events, the only field this holder carries.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

@Keep
data class Events(val rentEvents: List<RentEvent>)
