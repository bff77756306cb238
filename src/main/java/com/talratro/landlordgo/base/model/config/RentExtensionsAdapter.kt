/*
 * Wraps the list of extension configs found under the "id" key.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class RentExtensionsAdapter(internal val id: List<ExtensionConfig>)
