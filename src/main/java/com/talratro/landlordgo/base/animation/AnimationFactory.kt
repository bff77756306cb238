package com.talratro.landlordgo.base.animation

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation

/**
 * The animations that screens share.
 */
object AnimationFactory {

    /** Fades and grows a view in from nothing. */
    fun createAppearAnimation(durationMs: Long): Animation = AnimationSet(true).apply {
        addAnimation(AlphaAnimation(0f, 1f))
        addAnimation(ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
        interpolator = OvershootInterpolator()
        duration = durationMs
    }
}
