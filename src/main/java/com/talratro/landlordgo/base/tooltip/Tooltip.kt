/*
 * Wraps the text in a padded label, white on the popup background, and returns a focusable popup
 * window sized to that label; the caller still has to show it.
 */
package com.talratro.landlordgo.base.tooltip

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.talratro.landlordgo.base.R

/** A tooltip with [text] for [anchor]; a touch outside it closes it. */
fun createTooltip(anchor: View, text: String): PopupWindow {
    val label = TextView(anchor.context).apply {
        this.text = text
        setBackgroundResource(R.color.popup_background)
        setTextColor(anchor.context.getColor(android.R.color.white))
        // setPadding takes pixels, not density-independent units.
        setPadding(24, 16, 24, 16)
    }
    return PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        isOutsideTouchable = true
    }
}
