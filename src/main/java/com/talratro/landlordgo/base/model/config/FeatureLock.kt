/*
 * Describes one feature lock and its unlock level; every field has a default, and the class is
 * Java-Serializable.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class FeatureLock(
    @Json(name = "unlock_level") val unlockLevel: Int = 999,
    val feature: String = "feature",
    val name: String = "Lock name",
    val description: String = "Lock description"
): Serializable
