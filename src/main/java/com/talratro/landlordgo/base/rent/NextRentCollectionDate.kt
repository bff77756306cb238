/*
 * Wraps the next rent collection date, which defaults to null.
 */
package com.talratro.landlordgo.base.rent

import androidx.annotation.Keep
import java.util.Date

@Keep
data class NextRentCollectionDate(
    val nextCollectionDate: Date? = null
)
