package common.android.util.timers

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the game's countdowns run: they stop while the main screen is paused.
 */
@Singleton
class TimersManager @Inject constructor() {

    var running = true
        private set

    fun pause() {
        running = false
    }

    fun resume() {
        running = true
    }
}
