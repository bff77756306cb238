package com.talratro.landlordgo.base.propertycard.upgrades

/**
 * Whether a bought upgrade is kept from the screens that listen for it: blocked while they are
 * not ready for it, muted while they should not react.
 */
object UpgradeCardFlags {
    var relayBlocked = false
    var relayMuted = false

    fun isRelayBlocked() = relayBlocked

    fun isRelayMuted() = relayMuted
}
