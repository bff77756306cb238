package com.talratro.landlordgo.core.animation

import android.view.View

/**
 * Small attention animations.
 */
object ViewAnimator {

    /** Grows the view to [scale] and back. */
    fun pulse(view: View, scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(PULSE_MS).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(PULSE_MS).start()
        }.start()
    }

    private const val PULSE_MS = 150L
}
