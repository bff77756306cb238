/*
 * Holds one announcement. @Keep protects it from shrinking, and Serializable lets it be serialized
 * whole.
 */
package com.talratro.landlordgo.base.announcement

import androidx.annotation.Keep
import com.talratro.landlordgo.base.util.DateFormatter
import java.io.Serializable
import java.util.Date

@Keep
data class Announcement(
    val id: String,
    val title: String,
    val content: String,
    val published: Date,
    val tags: List<String>
) : Serializable {

    /**
     * Formatted again from published on every read, so nothing is cached.
     */
    val publishedText : String
        get() = DateFormatter.format(this.published)

}
