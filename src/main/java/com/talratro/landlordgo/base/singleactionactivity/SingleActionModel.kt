package com.talratro.landlordgo.base.singleactionactivity

import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * A one-button popup: its picture, its button, and the coins its action costs when shown.
 */
data class SingleActionModel(
    @DrawableRes val imageRes: Int,
    val buttonText: String,
    val showCoins: Boolean,
    val coins: Int
) : Serializable
