/*
 * Pairs a Player with a share count and a share value.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Shareholder (
    val player: Player,
    val shares: Int,
    val shareValue: Long
) : Serializable
