/*
 * Checks that PopupQueueManager hands out queued popups one at a time, oldest first. next returns
 * the head only while no popup is out, and onPopupClosed or clear frees that slot.
 */
package com.talratro.landlordgo.base.popupqueue

import android.content.Intent
import com.jakewharton.rxrelay2.PublishRelay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupQueueManagerTest {

    @Test
    fun onePopupAtATimeInTheOrderTheyCame() {
        val queue = PopupQueueManager(PublishRelay.create())
        queue.add(Intent("level_up"), "LEVEL_UP")
        queue.add(Intent("rate_us"), "RATE_US")

        assertEquals("LEVEL_UP", queue.next()?.tag)
        // While LEVEL_UP is out, next returns null even though RATE_US is waiting.
        assertNull(queue.next())
        queue.onPopupClosed()
        assertEquals("RATE_US", queue.next()?.tag)

        // A popup that closes ends itself only: what waits stays.
        queue.add(Intent("offer"), "PROMO_TOOL")
        queue.clear()
        assertEquals("PROMO_TOOL", queue.next()?.tag)
    }
}
