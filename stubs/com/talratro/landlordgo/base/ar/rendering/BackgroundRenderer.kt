// Stand-in for the AR view's camera-background renderer (drawing is a renderer, not rebuilt): it
// hands out a texture name once created on the GL thread and draws nothing.
package com.talratro.landlordgo.base.ar.rendering

import android.content.Context
import com.google.ar.core.Frame

class BackgroundRenderer {
    private var textureId = -1

    fun createOnGlThread(context: Context) {
        textureId = 1
    }

    fun textureId() = textureId

    fun draw(frame: Frame) {}
}
