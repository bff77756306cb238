package com.talratro.landlordgo.base.animation

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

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

    /** Fades a view out over [durationMs], then runs [onEnd]. */
    fun createAnimation(durationMs: Long, onEnd: () -> Unit): Animation = AlphaAnimation(1f, 0f).apply {
        duration = durationMs
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) = onEnd()
        })
    }

    /** Counts 1, 2, ... up to [target] over half a second, on the main thread. */
    fun countUp(target: Int): Observable<Int> {
        val steps = minOf(target, 25)
        return Observable.intervalRange(1, steps.toLong(), 0, 20, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map { step -> (target * step / steps).toInt() }
    }
}

/** Turns the view over once around its vertical axis. */
fun android.view.View.flipAnimator() {
    animate().rotationYBy(360f).setDuration(300).start()
}

/** Fades the view out, leaving it in place. */
fun android.view.View.fadeOut() {
    animate().alpha(0f).setDuration(300).start()
}

/** Shows the view, fading it in. */
fun android.view.View.fadeIn() {
    alpha = 0f
    visibility = android.view.View.VISIBLE
    animate().alpha(1f).setDuration(300).start()
}
