// Stand-in for the AR view's property-marker renderer (drawing is a renderer, not rebuilt): a
// marker's picture is a plain square of one colour, fetched from nowhere; it draws nothing.
package com.talratro.landlordgo.base.ar.rendering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

class MarkerRenderer : CaseRenderer() {
    private val textures = mutableMapOf<String, Bitmap>()

    fun loadBitmap(context: Context, url: String, loaded: (Bitmap) -> Unit) =
        loaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) })

    fun setTexture(url: String, bitmap: Bitmap) {
        textures[url] = bitmap
    }

    fun draw(view: FloatArray, projection: FloatArray, colorCorrection: FloatArray, color: FloatArray, url: String) {}
}
