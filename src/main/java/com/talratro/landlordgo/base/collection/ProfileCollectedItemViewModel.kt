package com.talratro.landlordgo.base.collection

import com.talratro.landlordgo.base.model.PropertyCollection
import com.talratro.landlordgo.base.model.config.PropertyCollectionConfig

/**
 * A collection on a profile: its name and colour, the player's progress and rent bonus in it.
 */
class ProfileCollectedItemViewModel(
    val collected: PropertyCollection,
    val config: PropertyCollectionConfig,
    val compact: Boolean
) {
    val progressText get() = "${collected.currentProgress}/${collected.nextProgressThreshold}"
}
