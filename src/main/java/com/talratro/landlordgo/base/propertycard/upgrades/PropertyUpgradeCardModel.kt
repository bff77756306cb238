package com.talratro.landlordgo.base.propertycard.upgrades

import java.io.Serializable

/**
 * An upgrade of one of the player's properties, offered on a card for [price] coins.
 */
data class PropertyUpgradeCardModel(
    val venueId: String,
    val upgradeId: Int,
    val price: Int,
    val locked: Boolean,
    val upgradeCard: UpgradeCard
) : Serializable {

    data class UpgradeCard(val upgrade: Upgrade, val locked: Boolean) : Serializable

    data class Upgrade(val name: String, val owned: Boolean) : Serializable
}
