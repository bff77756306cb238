/*
 * Builds one spannable text from two strings placed one after the other, each with its own
 * foreground colour span and absolute size span over its own range.
 */
package com.talratro.landlordgo.base.text

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * Two texts side by side, each with its own colour and size (in pixels).
 */
object ColoredSpanBuilder {
    fun build(
        first: String, second: String,
        firstColor: Int, secondColor: Int,
        firstSize: Float, secondSize: Float
    ): CharSequence = SpannableStringBuilder().apply {
        append(first, ForegroundColorSpan(firstColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // toInt() drops the fraction, so a size of 14.9f becomes 14 pixels.
        setSpan(AbsoluteSizeSpan(firstSize.toInt()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The first text's end is where the second text starts: with "12" and " coins", the second
        // size covers 2 up to 8.
        val start = length
        append(second, ForegroundColorSpan(secondColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(AbsoluteSizeSpan(secondSize.toInt()), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
