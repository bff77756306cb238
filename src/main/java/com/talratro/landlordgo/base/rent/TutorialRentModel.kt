/*
 * Holds the rent amount available to collect during the tutorial.
 */
package com.talratro.landlordgo.base.rent

import androidx.annotation.Keep

@Keep
data class TutorialRentModel(val availableToCollect: Long)
