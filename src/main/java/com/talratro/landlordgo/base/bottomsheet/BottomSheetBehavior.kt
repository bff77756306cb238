/*
 * Positions a CoordinatorLayout child vertically between an expanded offset, where the child's
 * bottom meets the parent's bottom, and a collapsed offset, where only peekHeight pixels show.
 * onLayoutChild computes both offsets and restores the last position. onNestedPreScroll moves the
 * child by consuming scroll deltas. Moves go through dispatchSlide, which records currentTop and
 * the expanded and collapsed flags that the next layout reads.
 */
package com.talratro.landlordgo.base.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.talratro.landlordgo.base.BottomSheetAttrs
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.roundToInt

class BottomSheetBehavior<V : View> : CoordinatorLayout.Behavior<V> {

    interface SlideCallback {
        fun onSlide(view: View, slideOffset: Float)
    }

    constructor() : super()

    /**
     * peekHeight stays 0 unless the attribute is present, which puts the collapsed offset at the
     * parent's full height.
     */
    constructor(context: Context, attrs: AttributeSet) : this() {
        with(context.obtainStyledAttributes(attrs, BottomSheetAttrs.styleable)) {
            if (hasValue(BottomSheetAttrs.peekHeightIndex)) {
                peekHeight = getDimensionPixelSize(BottomSheetAttrs.peekHeightIndex, 0)
            }
            recycle()
        }
    }

    private var peekHeight: Int = 0

    private var expandedOffset: Int = 0
    private var collapsedOffset: Int = 0

    private var expanded: Boolean = false
    private var collapsed: Boolean = false

    private var slideCallback: SlideCallback? = null

    private var dragHelper: ViewDragHelper? = null

    /**
     * -1 marks that no layout has run yet, and onLayoutChild replaces it with a starting position.
     */
    private var currentTop = -1

    private var viewRef: Reference<V> = WeakReference<V>(null)
    private val dragCallback = DragCallback()

    private fun dispatchSlide(child: V, top: Int) {
        currentTop = child.top
        expanded = currentTop == expandedOffset
        collapsed = currentTop == collapsedOffset
        // The slide fraction is 0 when expanded and 1 when collapsed; with expanded 200, collapsed
        // 1000 and top 600 it is 400 / 800 = 0.5.
        slideCallback?.onSlide(child, (top - expandedOffset).toFloat() / (collapsedOffset - expandedOffset))
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        expandedOffset = max(0, parent.height - child.height)
        // With parent 2000, child 1500 and peek 300, expanded is 500 and collapsed is 1700, so the
        // first layout starts at 500 + 744 = 1244.
        collapsedOffset = max(parent.height - peekHeight, expandedOffset)
        // First layout: start 62% of the way from expanded to collapsed
        if (currentTop == -1) currentTop = expandedOffset + ((collapsedOffset - expandedOffset) * 0.62f).roundToInt()
        // Clamping pulls a position saved under an earlier size into the new range, and the flags
        // then keep a sheet that rested at either end at that end.
        currentTop = currentTop.coerceIn(expandedOffset, collapsedOffset)
        if (expanded) currentTop = expandedOffset
        if (collapsed) currentTop = collapsedOffset
        ViewCompat.offsetTopAndBottom(child, currentTop)
        viewRef = WeakReference(child)
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback)
        }
        return true
    }

    /**
     * Accepting nested scrolls on every axis means onNestedPreScroll receives all of them.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ) = true

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        val top = child.top
        val newTop = top - dy
        // Upward scroll moves the sheet first and stops at expandedOffset, consuming only the
        // remaining distance; top 520, expanded 500 and dy 50 consume 20.
        if (dy > 0) {
            if (newTop < expandedOffset) {
                consumed[1] = top - expandedOffset
                ViewCompat.offsetTopAndBottom(child, -consumed[1])
            } else {
                consumed[1] = dy
                ViewCompat.offsetTopAndBottom(child, -dy)
            }
        } else {
            // Downward scroll moves the sheet only once the target cannot scroll further up, so
            // inner content returns to its start first; the sheet stops at collapsedOffset.
            if (dy < 0 && !target.canScrollVertically(-1)) {
                if (newTop <= collapsedOffset) {
                    consumed[1] = dy
                    ViewCompat.offsetTopAndBottom(child, -dy)
                } else {
                    consumed[1] = top - collapsedOffset
                    ViewCompat.offsetTopAndBottom(child, -consumed[1])
                }
            }
        }
        dispatchSlide(child, child.top)
    }

    private inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = true

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            viewRef.get()?.run {
                // Only the child recorded by the last layout may report position changes.
                if (this != changedView) throw IllegalStateException()
                dispatchSlide(this, top)
            }
        }
    }
}
