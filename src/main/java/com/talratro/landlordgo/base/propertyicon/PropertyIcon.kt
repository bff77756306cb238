/*
 * Holds one icon's asset URL as a serializable value that the code shrinker keeps.
 */
package com.talratro.landlordgo.base.propertyicon

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PropertyIcon(
    val assetUrl: String
) : Serializable {

    companion object {
        const val DEFAULT_COLLECTION = "collection.default"
    }
}
