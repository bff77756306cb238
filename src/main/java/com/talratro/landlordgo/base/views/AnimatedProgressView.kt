/*
 * Draws an hour-based progress strip: hour labels along the top, then a full-width base bar with
 * primary and secondary bars painted over it. Each bar's length is its hours as a whole percent of
 * `hours`, and progressToX turns that percent into an x position across the view. animateToHours
 * moves primaryHours toward a target with a ValueAnimator and redraws on every frame. While that
 * animation runs, the primary bar's end marker and caption are hidden. Labels are drawn only when
 * `hours` is above zero.
 */
package com.talratro.landlordgo.base.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import com.talratro.landlordgo.base.DefaultColors
import java.text.DecimalFormat
import kotlin.math.min
import kotlin.math.round

class AnimatedProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Full scale of the strip; bar percentages and label positions are all computed relative to
     * this value.
     */
    var hours: Float = 0f
    var text: String? = null

    var primaryHours: Float = 0f
    var primaryText: String? = null
    /**
     * Set for the length of an animateToHours run; it blocks a second animation and hides the
     * primary bar's marker and caption.
     */
    private var animating: Boolean = false

    var secondaryHours: Float = 0f
    var secondaryText: String? = null
    private var secondaryAnimating: Boolean = false

    /**
     * When true, scale labels at or below secondaryHours or primaryHours take that bar's color
     * instead of the base color.
     */
    var colorScale: Boolean = false

    private val density = resources.displayMetrics.density

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint().apply { isAntiAlias = true }

    private val strokeWidth = 1.toPx()
    private val barHeight = 4.toPx()
    private val barTop = 18.toPx()
    private val cornerRadius = 2.toPx()
    private val baseColor = ContextCompat.getColor(context, DefaultColors.progressBase)
    private val primaryColor = ContextCompat.getColor(context, DefaultColors.progressPrimary)
    private val secondaryColor = ContextCompat.getColor(context, DefaultColors.progressSecondary)

    private val labelTextSize = 13.toPx()
    /**
     * Baseline for the hour labels, 5dp above the top of the bars.
     */
    private val labelY = barTop - 5.toPx()
    private val markerTextSize = 13.toPx()
    private val labelPadding = 3.toPx()

    /**
     * Calls made while an animation is already running are ignored, including their action.
     * Otherwise primaryHours goes from its current value to newHours over 800 ms, and the view
     * redraws on every frame.
     */
    fun animateToHours(newHours: Int, action: (() -> Unit)? = null) {
        if (!animating) {
            animating = true
            invalidate()
            ValueAnimator.ofFloat(primaryHours, newHours.toFloat()).apply {
                duration = 800
                repeatCount = 0
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    (animation.animatedValue as? Float)?.let {
                        primaryHours = it
                        invalidate()
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        // Sets the exact target so the bar ends on newHours and not on the last
                        // interpolated frame.
                        primaryHours = newHours.toFloat()
                        animating = false
                        action?.invoke()
                        invalidate()
                    }

                    // Cancel goes through the end path, so the flag is still cleared and the
                    // action still runs.
                    override fun onAnimationCancel(animation: Animator?) {
                        onAnimationEnd(animation)
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                })
                start()
            }
        }
    }

    /**
     * Converts dp to whole pixels; for example, 4dp at density 3 gives 12px.
     */
    private fun Int.toPx(): Float = round(toFloat() * density)

    /**
     * Draws a full-height line at the bar's end plus a short tick one stroke width inside it. At
     * zero progress the tick sits to the right so it stays inside the view.
     */
    private fun drawMarker(canvas: Canvas, progress: Float, color: Int) {
        val cx = progressToX(progress)
        val rightX = if (progress == 0f) cx + strokeWidth else cx - strokeWidth

        barPaint.color = color
        barPaint.strokeWidth = strokeWidth

        canvas.drawLine(cx, barTop, cx, height.toFloat(), barPaint)
        canvas.drawLine(rightX, barTop, rightX, barTop + barHeight, barPaint)
    }

    private fun drawBar(
        canvas: Canvas,
        progress: Float,
        color: Int,
        text: String?,
        animating: Boolean
    ) {
        // Zero or negative progress draws nothing: no bar, marker or caption.
        if (progress > 0) {
            val right = progressToX(progress)
            val rect = RectF(
                0f,
                barTop,
                right,
                barTop + barHeight
            )

            barPaint.color = color
            barPaint.style = Paint.Style.FILL
            barPaint.strokeWidth = 0f

            canvas.drawRoundRect(
                rect,
                cornerRadius,
                cornerRadius,
                barPaint
            )

            if (!animating) {
                drawMarker(canvas, progress, color)

                text?.let {
                    textPaint.color = color
                    textPaint.textSize = markerTextSize

                    // Caption width is capped at the x position for 33%. At progress 80 the text
                    // wraps within a third of the bar, right-aligned by ALIGN_OPPOSITE.
                    val width = progressToX(min(progress, 33f)).toInt()
                    StaticLayout(
                            it,
                            textPaint,
                            width,
                            Layout.Alignment.ALIGN_OPPOSITE,
                            1f,
                            0f,
                            false
                    ).run {
                        // save/restore keeps the translation from shifting the bars drawn after
                        // this one.
                        canvas.save()

                        // Places the caption's right edge labelPadding left of the bar end, just
                        // below the bar.
                        canvas.translate(
                                right - this.width - labelPadding,
                                rect.bottom + labelPadding
                        )
                        this.draw(canvas)
                        canvas.restore()
                    }
                }
            }
        }
    }

    private fun drawLabels(canvas: Canvas) {
        if (hours > 0) {
            textPaint.textSize = labelTextSize
            val decimalFormat = DecimalFormat("#.#")
            (listOf(0f, secondaryHours, hours)).forEach { h ->
                val text = "${decimalFormat.format(h)}h"
                // The zero label is left-aligned and the full-scale label is right-aligned to the
                // end. Any other value is centered. A secondaryHours equal to 0 or hours takes the
                // first matching branch.
                val widthOffset = when (h) {
                    0f -> 0f
                    hours -> textPaint.measureText(text)
                    else -> {
                        textPaint.measureText(text) / 2
                    }
                }

                textPaint.color = when {
                    // Secondary is tested first, so a label at or below both values gets the
                    // secondary color.
                    colorScale && h <= secondaryHours -> secondaryColor
                    colorScale && h <= primaryHours -> primaryColor
                    else -> baseColor
                }
                val cx = progressToX(h * 100 / hours) - widthOffset
                canvas.drawText(text, cx, labelY, textPaint)
            }
        }
    }

    private fun progressToX(progress: Float): Float {
        // Stroke width is subtracted so a marker at 100% stays inside the view. With width 300 and
        // stroke 3, 50% maps to 148.5.
        return progress * (width.toFloat() - strokeWidth) / 100f
    }

    private fun hoursToPercent(hour: Float): Float {
        // Rounds to a whole percent: 7 of 24 hours is 29.17, which becomes 29.
        return round(hour * 100 / hours)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Order matters: labels first, then the base bar at 100% with `text`, then primary, then
        // secondary painted over it.
        canvas?.let {
            drawLabels(it)
            drawBar(it, 100f, baseColor, text, false)
            drawBar(it, hoursToPercent(primaryHours), primaryColor, primaryText, animating)
            drawBar(it, hoursToPercent(secondaryHours), secondaryColor, secondaryText, secondaryAnimating)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the measured width and always forces the height to 53dp.
        setMeasuredDimension(
            measuredWidth,
            53.toPx().toInt()
        )
    }
}
