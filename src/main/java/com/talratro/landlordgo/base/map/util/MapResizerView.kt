/*
 * Animates its own height toward a target taken from a y value by writing each frame's value into
 * its layout params.
 */
package com.talratro.landlordgo.base.map.util

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.talratro.landlordgo.base.util.BalanceStepper

class MapResizerView(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    private val sizeProvider = BalanceStepper.create()

    fun animateHeight(is3D: Boolean, y: Int) {
        // A y of 0 leaves the height as it is.
        if (y != 0) {
            // 3D uses 60% of y, e.g. y=500 gives 300; otherwise the height drops to 1.
            val targetHeight = if (is3D) (y * 0.6).toInt() else 1
            ValueAnimator.ofInt(measuredHeight, targetHeight).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    layoutParams = layoutParams.apply {
                        height = value
                    }
                }
                duration = 600
                start()
            }
        }
    }
}
