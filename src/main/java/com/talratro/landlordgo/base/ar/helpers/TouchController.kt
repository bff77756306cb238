/*
 * Acts as the AR view's touch listener, feeding events to a GestureDetector that copies each
 * single tap into a bounded queue. Another thread drains the queue with pollTap.
 */
package com.talratro.landlordgo.base.ar.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.ArrayBlockingQueue

/**
 * Keeps the taps on the AR view until the drawing thread takes them, one a frame.
 */
class TouchController(context: Context) : View.OnTouchListener {

    private val taps = ArrayBlockingQueue<MotionEvent>(16)

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A copy is queued because the system recycles the event after dispatch. offer drops
            // the tap when 16 are already waiting.
            taps.offer(MotionEvent.obtain(e))
            return true
        }

        override fun onDown(e: MotionEvent) = true
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent) = detector.onTouchEvent(event)

    fun pollTap(): MotionEvent? = taps.poll()

    fun clearTaps() = taps.clear()
}
