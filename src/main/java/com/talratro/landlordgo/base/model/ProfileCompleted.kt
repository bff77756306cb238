/*
 * Wraps a single flag that reports whether the profile is completed.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ProfileCompleted(
    val profileCompleted: Boolean
) : Serializable
