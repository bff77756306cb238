package com.talratro.landlordgo.base.audio

import android.media.AudioManager
import android.media.ToneGenerator
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's interface sounds, one distinct tone each.
 */
@Singleton
class AudioPlayer @Inject constructor() {

    private var tones: ToneGenerator? = null

    /** The last sound played, or null once stopped. */
    var playing: Int? = null
        private set

    private fun tone(type: Int, durationMs: Int) {
        val generator = tones ?: ToneGenerator(AudioManager.STREAM_MUSIC, 80).also { tones = it }
        generator.startTone(type, durationMs)
        playing = type
    }

    fun playClickSound() = tone(ToneGenerator.TONE_PROP_BEEP, 60)

    fun playBackSound() = tone(ToneGenerator.TONE_PROP_NACK, 60)

    fun playDismissSound() = tone(ToneGenerator.TONE_PROP_BEEP2, 80)

    /** The reward sound. */
    fun play() = tone(ToneGenerator.TONE_PROP_ACK, 300)

    fun playClaimSound() = tone(ToneGenerator.TONE_PROP_BEEP2, 200)

    fun playLevelUpSound() = tone(ToneGenerator.TONE_CDMA_CONFIRM, 400)

    /** The celebration tune, until [stop]. */
    fun playLevelUpMusic() = tone(ToneGenerator.TONE_CDMA_HIGH_L, -1)

    fun stop() {
        tones?.stopTone()
        playing = null
    }

    fun release() {
        stop()
        tones?.release()
        tones = null
    }
}
