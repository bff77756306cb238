package com.talratro.landlordgo.base.animation

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.talratro.landlordgo.base.R

/**
 * Flies a cash note or a coin from the view that earned it to the balance it goes to, over the
 * screen's animation container, then calls [onEnd].
 */
object CashCoinsAnimator {

    /** A screen whose sheets hand it cash to fly onto its toolbar. */
    interface ActionSheetHost {
        fun animateCash(cash: Long, fromView: View, completion: (() -> Unit)?)
    }

    private const val DURATION_MS = 600L

    fun animateCash(startingView: View, destinationView: View, container: ViewGroup, onEnd: () -> Unit) =
        fly(R.drawable.cash, startingView, destinationView, container, onEnd)

    fun animateCoins(startingView: View, destinationView: View, container: ViewGroup, onEnd: () -> Unit = {}) =
        fly(R.drawable.coin, startingView, destinationView, container, onEnd)

    fun animateInfluence(startingView: View, destinationView: View, container: ViewGroup) =
        fly(R.drawable.influence, startingView, destinationView, container) {}

    /** Bursts cash out of the view that paid, then calls [onEnd]. */
    fun animateFromView(view: View, container: ViewGroup, onEnd: () -> Unit) =
        fly(R.drawable.cash, view, view, container, onEnd)

    /** Flies cash from the view that shows it to the toolbar's balance, then calls [onEnd]. */
    fun animateToToolbar(view: View, toolbarView: View, container: ViewGroup, onEnd: () -> Unit) =
        fly(R.drawable.cash, view, toolbarView, container, onEnd)

    /** Pulses the view that was tapped, then calls [onEnd]. */
    fun playAnimation(view: View, container: ViewGroup, onEnd: () -> Unit) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(DURATION_MS / 4).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS / 4).withEndAction(onEnd).start()
        }.start()
    }

    private fun fly(@DrawableRes image: Int, from: View, to: View, container: ViewGroup, onEnd: () -> Unit) {
        val origin = IntArray(2).also { container.getLocationInWindow(it) }
        fun position(view: View) = IntArray(2).also { view.getLocationInWindow(it) }
            .let { floatArrayOf((it[0] - origin[0]).toFloat(), (it[1] - origin[1]).toFloat()) }
        val start = position(from)
        val end = position(to)
        val token = ImageView(container.context).apply {
            setImageResource(image)
            translationX = start[0]
            translationY = start[1]
        }
        container.addView(token, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        token.animate()
            .translationX(end[0])
            .translationY(end[1])
            .setDuration(DURATION_MS)
            .withEndAction {
                container.removeView(token)
                onEnd()
            }
            .start()
    }
}
