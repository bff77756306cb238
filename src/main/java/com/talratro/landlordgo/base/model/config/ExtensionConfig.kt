/*
 * Names an extension with its hour count; inAppId may be absent.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class ExtensionConfig(
    val name: String,
    val extensionHours: Int,
    val inAppId: String? = null
)
