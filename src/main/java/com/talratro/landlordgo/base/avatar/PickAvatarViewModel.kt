package com.talratro.landlordgo.base.avatar

/**
 * One avatar of the picker: whether the player may take it (else why not), and whether it is the
 * one selected.
 */
data class PickAvatarViewModel(
    val id: String,
    val iconUrl: String?,
    val isAvailable: Boolean,
    val message: String,
    val selected: Boolean = false,
    val onClick: (PickAvatarViewModel) -> Unit = {}
) {
    fun toAvatar() = AvatarViewModel(id, iconUrl)
}
