package com.talratro.landlordgo

/**
 * A screen that popups and cards over it can ask to play the tap sound.
 */
interface PopupHost {
    fun playClickSound()
}
