/*
 * Lets a child of this frame be dragged downward and dismissed. Touches go through ViewDragHelper,
 * whose DragCallback keeps the child at or below top zero, records its top in dragOffset and, on
 * release, either slides it down by the layout height or settles it back to zero. The dismiss
 * listener runs after that slide, or when dragging goes idle with the child at or past the bottom.
 */
package com.talratro.landlordgo.base.swipedismisslayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.LazyThreadSafetyMode.NONE

class SwipeDismissLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private val viewDragHelper: ViewDragHelper by lazy(NONE) {
        ViewDragHelper.create(this, DragCallback())
    }
    /**
     * Last top of the dragged child, kept so onLayout can put it back.
     */
    private var dragOffset = 0

    private var onDismissListener: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    /**
     * Advances a settle started in onViewReleased by one step per frame until the helper reports
     * it done.
     */
    override fun computeScroll() {
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent) =
        viewDragHelper.shouldInterceptTouchEvent(event)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (viewDragHelper.viewDragState == ViewDragHelper.STATE_IDLE) return

        // A relayout during a drag resets the child, so restore its dragged offset
        viewDragHelper.capturedView?.apply {
            if (this.top != dragOffset) offsetTopAndBottom(dragOffset)
        }
    }

    private fun animateDismiss(view: View) {
        view.animate().apply {
            duration = resources.getInteger(
                android.R.integer.config_shortAnimTime
            ).toLong()
            interpolator = AccelerateInterpolator()
            translationYBy(height.toFloat())
        }.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onDismissListener?.invoke()
            }
        })
    }

    /**
     * Returns true so this layout keeps getting the rest of the gesture after the down event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        viewDragHelper.processTouchEvent(event)
        return true
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        /**
         * Stops upward movement: a proposed top of -30 becomes 0.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) =
            top.coerceAtLeast(0)

        override fun getViewVerticalDragRange(child: View) = height

        override fun onViewDragStateChanged(state: Int) {
            if (state != ViewDragHelper.STATE_IDLE) return

            viewDragHelper.capturedView?.apply {
                if (top < this@SwipeDismissLayout.height) return
            } ?: return
            onDismissListener?.invoke()
        }

        override fun onViewPositionChanged(
            changedView: View,
            left: Int,
            top: Int,
            dx: Int,
            dy: Int
        ) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)
            dragOffset = top
        }

        /**
         * A positive yvel means the child was moving down when released, so any downward speed
         * dismisses it; otherwise it settles back to top zero and invalidate starts computeScroll.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (yvel > 0) {
                animateDismiss(releasedChild)
            } else if (viewDragHelper.settleCapturedViewAt(releasedChild.left, 0)) {
                invalidate()
            }
        }

        /**
         * Captures a child that has already moved, or one that cannot scroll further up, so
         * scrollable content reaches its top before dragging takes over.
         */
        override fun tryCaptureView(child: View, pointerId: Int) =
            child.top != 0 || !child.canScrollVertically(-1)
    }
}
