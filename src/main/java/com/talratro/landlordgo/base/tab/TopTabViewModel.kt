package com.talratro.landlordgo.base.tab

import androidx.annotation.StringRes

/** A tab's title, and whether it is the selected one. */
data class TopTabViewModel(@StringRes val title: Int, val selected: Boolean)
