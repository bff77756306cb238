/*
 * Every field is nullable and defaults to null, so absent values stay null.
 */
package com.talratro.landlordgo.base.levelupproperty

import androidx.annotation.Keep

@Keep
data class LevelUpPropertyResponse(
    val from: Int? = null,
    val to: Int? = null,
    val started: String? = null,
    val length: String? = null
)
