package com.talratro.landlordgo.dashboard

import com.talratro.landlordgo.base.model.config.ExtensionConfig

/**
 * The hire-an-assistant offer: the rent extensions the player has and the next one for sale.
 */
data class HireState(
    val tycoonName: String,
    val rentExtensions: Map<String, ExtensionConfig> = emptyMap(),
    val current: List<String> = emptyList(),
    val nextExtension: String? = null,
    val price: String? = null
) {
    /** How many hours the hired extensions keep rent coming in. */
    fun rentHours(): Int = current.sumOf { rentExtensions[it]?.extensionHours ?: 0 }
}
