/*
 * Drives HireActivity under Robolectric against the fake game server from gameServer(). hire()
 * opens the screen, waits for the hire button to be enabled with its price, and clicks it; each
 * test then checks the rent extensions the server recorded. Whether billing succeeds is switched
 * through BillingClient.setPays, and the @After hook sets it back to false so a paying test does
 * not carry over.
 */
package com.talratro.landlordgo.dashboard

import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.talratro.landlordgo.awaitMain
import com.talratro.landlordgo.gameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HireActivityTest {

    @After
    fun stopPaying() = BillingClient.setPays(false)

    /**
     * Returns the activity after the click so each test can wait on its own outcome: the button
     * re-enabled, or the screen finishing.
     */
    private fun hire(): HireActivity {
        val activity = Robolectric.buildActivity(HireActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.hire_assistant_button)
        awaitMain { button.isEnabled }
        assertEquals("$0.99", button.text)
        button.performClick()
        return activity
    }

    @Test
    fun theNextExtensionIsNotHiredUnpaid() {
        val server = gameServer()
        val activity = hire()
        // Unpaid, the button comes back enabled, the screen stays open and no extension is
        // recorded.
        awaitMain { activity.findViewById<Button>(R.id.hire_assistant_button).isEnabled }
        assertFalse(activity.isFinishing)
        assertEquals(emptyList<String>(), server.rentExtensions)
    }

    @Test
    fun aPaidHireIsVerifiedAndExtendsTheRent() {
        val server = gameServer()
        BillingClient.setPays(true)
        val activity = hire()
        awaitMain { activity.isFinishing }
        assertEquals(listOf("assistant"), server.rentExtensions)
        // After the paid "assistant" hire, the server names "manager" as the next extension.
        assertEquals("manager", server.getRentExtensions().blockingGet().next)
    }
}
