package com.talratro.landlordgo.base.propertyicon

import com.talratro.landlordgo.base.trend.Trend
import javax.inject.Inject

/**
 * The pictures of properties: one for each category or collection at each level, and the overlay
 * of a category, under the game's asset folders.
 */
class PropertyIconManager @Inject constructor() {

    fun iconFor(categoryId: String, level: Int) = PropertyIcon("$ICONS/$categoryId/$level.webp")

    fun categoryIcon(categoryId: String) = PropertyIcon("$ICONS/$categoryId/category.webp")

    fun overlayFor(categoryId: String) = PropertyIcon("$ICONS/$categoryId/overlay.webp")

    /** A category's picture, with its overlay while the market trend is on that category. */
    fun icon(categoryId: String, trend: Trend) =
        if (trend.categoryId == categoryId) overlayFor(categoryId) else categoryIcon(categoryId)

    private companion object {
        const val ICONS = "properties"
    }
}
