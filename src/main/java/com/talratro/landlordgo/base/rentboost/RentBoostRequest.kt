/*
 * Holds one integer duration; @Keep stops shrinking from removing the class.
 */
package com.talratro.landlordgo.base.rentboost

import androidx.annotation.Keep

@Keep
data class RentBoostRequest(val duration: Int)
