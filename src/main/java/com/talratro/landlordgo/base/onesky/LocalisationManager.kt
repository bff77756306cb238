package com.talratro.landlordgo.base.onesky

import android.content.Context
import androidx.annotation.StringRes

/**
 * The game's texts in the player's language.
 */
object LocalisationManager {
    fun getString(context: Context, @StringRes id: Int): String = context.getString(id)
}
