/*
 * One property upgrade: its id, price and whether it is bought.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PropertyUpgrade(
    val id: Int,
    val price: Int,
    val isBought: Boolean
) : Serializable
