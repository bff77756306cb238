// Stand-in for the AR view's model renderers (drawing is a renderer, not rebuilt): each keeps the
// model's place and size, draws nothing, and tests a tap's ray against a ball of that size.
package com.talratro.landlordgo.base.ar.rendering

import android.content.Context

open class CaseRenderer {
    private val modelMatrix = FloatArray(16)

    open fun createOnGlThread(context: Context) {}

    fun updateModelMatrix(matrix: FloatArray, scale: Float, rotation: Float) = matrix.copyInto(modelMatrix)

    open fun draw(view: FloatArray, projection: FloatArray, colorCorrection: FloatArray) {}

    /** Whether the ray from [near] to [far] passes within [scale] of [position]. */
    fun hitTest(near: FloatArray, far: FloatArray, position: FloatArray, scale: Float, rotation: Float): Boolean {
        val ray = FloatArray(3) { far[it] - near[it] }
        val toPosition = FloatArray(3) { position[it] - near[it] }
        val length = ray.sumOf { (it * it).toDouble() }.toFloat()
        val along = if (length == 0f) 0f else ((0..2).sumOf { (ray[it] * toPosition[it]).toDouble() }.toFloat() / length).coerceIn(0f, 1f)
        val distance = (0..2).sumOf { (toPosition[it] - along * ray[it]).let { d -> (d * d).toDouble() } }
        return distance <= scale * scale
    }
}

class CommonRenderer : CaseRenderer()

class RareRenderer : CaseRenderer()

class EpicRenderer : CaseRenderer()

class LegendaryRenderer : CaseRenderer()
