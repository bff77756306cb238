/*
 * Holds a leaderboard icon: a drawable resource id, or, when that id is null, a flag emoji built
 * from a two-letter country code.
 */
package com.talratro.landlordgo.leaderboard

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import androidx.core.content.ContextCompat

@Keep
data class LeaderboardIconModel(
    val icon: Int?,
    val isIconActive: Boolean,
    val countryCode: String
) {
    val emojiVisible: Boolean get() = icon == null

    val flagEmoji: String get() {
        return if (
            (countryCode.length == 2) &&
            Character.isLetter(countryCode[0]) &&
            Character.isLetter(countryCode[1])
        ) {
            // Each letter is shifted onto the Unicode regional indicator symbols, which start at
            // 0x1F1E6 for A; for example, "GB" gives 0x1F1EC and 0x1F1E7.
            String(Character.toChars(Character.codePointAt(countryCode, 0) - 'A'.toInt() + 0x1F1E6)) +
                    String(Character.toChars(Character.codePointAt(countryCode, 1) - 'A'.toInt() + 0x1F1E6))
        } else {
            ""
        }
    }

    fun getIcon(context: Context): Drawable? = icon?.let { ContextCompat.getDrawable(context, it) }
}
