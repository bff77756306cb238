/*
 * Passes the AR view's size and the display's rotation to an ARCore Session only after one of them
 * changes. onSurfaceChanged and onDisplayChanged set a shared flag. updateSessionIfNeeded, called
 * with the session, sends the current rotation and the stored size, then clears the flag. Display
 * events arrive only between onResume and onPause.
 */
package com.talratro.landlordgo.base.ar.helpers

import android.app.Activity
import android.hardware.display.DisplayManager
import android.content.Context
import com.google.ar.core.Session

/**
 * Tells the AR session the view's size and the display's rotation whenever either changes.
 */
class ArLifecycleController(private val activity: Activity) : DisplayManager.DisplayListener {

    private val displays = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private var changed = false
    /**
     * Zero until the first onSurfaceChanged, so a display change before then sends a size of 0 by
     * 0.
     */
    private var width = 0
    private var height = 0

    fun onResume() = displays.registerDisplayListener(this, null)

    fun onPause() = displays.unregisterDisplayListener(this)

    fun onSurfaceChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
        changed = true
    }

    fun updateSessionIfNeeded(session: Session) {
        if (changed) {
            @Suppress("DEPRECATION")
            session.setDisplayGeometry(activity.windowManager.defaultDisplay.rotation, width, height)
            changed = false
        }
    }

    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        changed = true
    }
}
