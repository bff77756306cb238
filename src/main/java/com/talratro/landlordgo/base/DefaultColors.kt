package com.talratro.landlordgo.base

import androidx.annotation.ColorRes

/**
 * The colours that the custom views fall back to.
 */
object DefaultColors {
    @ColorRes const val textColor = R.color.type_writer_text
    @ColorRes const val progressBase = R.color.progress_base
    @ColorRes const val progressPrimary = R.color.progress_primary
    @ColorRes const val progressSecondary = R.color.progress_secondary
}
