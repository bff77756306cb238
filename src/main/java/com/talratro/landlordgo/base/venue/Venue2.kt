/*
 * Serializable venue record whose category stays private and is exposed only through its id and
 * valuation level, both copied once at construction.
 */
package com.talratro.landlordgo.base.venue

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Venue2(
    val id: String,
    val name: String,
    val address: Address,
    val location: Location,
    val isSpecial: Boolean,
    val unlockedByLevel: Int? = null,
    private val category: Venue2Category
) : Serializable {
    val categoryId = category.id
    val valuationLevel = category.valuationLevel
}
