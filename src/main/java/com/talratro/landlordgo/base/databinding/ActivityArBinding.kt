/*
 * Looks up the AR screen's GLSurfaceView and tracking spinner once, by id, from the inflated root.
 */
package com.talratro.landlordgo.base.databinding

import android.opengl.GLSurfaceView
import android.view.View
import androidx.databinding.ViewDataBinding
import com.talratro.landlordgo.base.R

class ActivityArBinding(root: View) : ViewDataBinding(root) {
    val surfaceView: GLSurfaceView = root.findViewById(R.id.surface_view)
    val trackingSpinner: View = root.findViewById(R.id.tracking_spinner)
}
