package com.talratro.landlordgo.base.popupqueue

import android.content.Intent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The popups waiting to be shown over the main screen, one at a time and in the order they came:
 * the next one is handed out only after the one showing has closed.
 */
@Singleton
class PopupQueueManager @Inject constructor() {

    data class Popup(val intent: Intent, val tag: String)

    private val queue = ArrayDeque<Popup>()
    private var showing = false
    private var pendingRateUs: String? = null

    fun add(intent: Intent, tag: String) {
        queue.addLast(Popup(intent, tag))
    }

    /** The popup to show now, or null while one is showing or none waits. */
    fun next(): Popup? = if (showing) null else queue.removeFirstOrNull()?.also { showing = true }

    fun onPopupClosed() {
        showing = false
    }

    fun clear() {
        queue.clear()
        showing = false
    }

    fun pendingRateUs() = pendingRateUs

    fun setPendingRateUs(tag: String?) {
        pendingRateUs = tag
    }
}
