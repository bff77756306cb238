package com.talratro.landlordgo.base.confirmation

import java.io.Serializable

/**
 * What the player is asked to confirm, and its cost in coins.
 */
data class ConfirmationModel(
    val message: String,
    val cost: Int
) : Serializable
