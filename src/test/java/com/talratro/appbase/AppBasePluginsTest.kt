/*
 * Exercises KeyboardSize and DeviceInfo under Robolectric and reads what they send to Unity from
 * UnityPlayer.messages, which the @Before step empties. The keyboard test computes the expected
 * height itself and checks the reporting across listen, stop and listen calls. The model test
 * checks the value returned and that nothing is sent.
 */
package com.talratro.appbase

import android.graphics.Rect
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AppBasePluginsTest {

    @Before
    fun clear() {
        UnityPlayer.messages.clear()
    }

    @Test
    fun keyboardSizeReportsEachLayoutUntilStoppedAndAgainAfterARestart() {
        val activity = Robolectric.buildActivity(CustomUnityPlayerActivity::class.java).setup().get()
        KeyboardSize.init(activity, "Keyboard")
        val root = activity.window.decorView
        val frame = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        // The height is the root view's height minus the visible frame's height, compared as a
        // string; for example, a root 1920 high with a frame 1200 high would give "720".
        val expected = (root.rootView.height - frame.height()).toString()

        KeyboardSize.listenForWindowSizeChange(activity)
        // Listening twice must still produce one message per layout pass, so the second call
        // cannot add a second listener.
        KeyboardSize.listenForWindowSizeChange(activity)
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf("Keyboard.onKeyboardSizeChanged($expected)"), UnityPlayer.messages)
        assertEquals(expected, KeyboardSize.getKeyboardHeight(activity))

        // After stopping, a layout pass sends nothing, and listening again resumes the messages.
        KeyboardSize.stopListeningForWindowSizeChange()
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, UnityPlayer.messages.size)

        KeyboardSize.listenForWindowSizeChange(activity)
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(2, UnityPlayer.messages.size)
        KeyboardSize.stopListeningForWindowSizeChange()
    }

    @Test
    fun deviceModelNameIsTheBuildModel() {
        ShadowBuild.setModel("Pixel 9")
        assertEquals("Pixel 9", DeviceInfo.getDeviceModelName())
        // Reading the model sends no message to Unity.
        assertTrue(UnityPlayer.messages.isEmpty())
    }
}
