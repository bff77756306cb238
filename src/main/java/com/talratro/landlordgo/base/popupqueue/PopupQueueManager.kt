package com.talratro.landlordgo.base.popupqueue

import android.content.Intent
import com.jakewharton.rxrelay2.Relay
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * The popups waiting to be shown over the main screen, one at a time and in the order they came:
 * the next one is handed out only after the one showing has closed. Each popup queued and each
 * one closed tells the main screen, through [trigger], to show the next.
 */
@Singleton
class PopupQueueManager @Inject constructor(@Named("popup_trigger") private val trigger: Relay<Unit>) {

    data class Popup(val intent: Intent, val tag: String)

    private val queue = ArrayDeque<Popup>()
    private var showing = false
    private var pendingRateUs: String? = null

    fun add(intent: Intent, tag: String) {
        queue.addLast(Popup(intent, tag))
        trigger.accept(Unit)
    }

    /** The popup to show now, or null while one is showing or none waits. */
    fun next(): Popup? = if (showing) null else queue.removeFirstOrNull()?.also { showing = true }

    fun onPopupClosed() {
        showing = false
        trigger.accept(Unit)
    }

    /** Ends the popup showing; what waits in the queue stays for the next trigger. */
    fun clear() = onPopupClosed()

    fun pendingRateUs() = pendingRateUs

    fun setPendingRateUs(tag: String?) {
        pendingRateUs = tag
    }
}
