package com.talratro.landlordgo.base.singlechoiceview

import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * An item of a single-choice list. [onSelect] stays with the screen and does not travel in the intent.
 */
data class ChoiceViewModel(
    val id: String,
    val title: String,
    @DrawableRes val icon: Int? = null,
    val selected: Boolean = false,
    @Transient val onSelect: (ChoiceViewModel) -> Unit = {}
) : Serializable
