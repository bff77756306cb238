package com.talratro.landlordgo.base.singlechoiceview

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A way to sort a list of [T]: its name, its title and its icon. */
data class SortKey<T>(
    val name: String,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int
)
