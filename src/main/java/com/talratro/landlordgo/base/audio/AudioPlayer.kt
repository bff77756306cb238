/*
 * Plays each interface sound as a tone from one ToneGenerator on the music stream at volume 80,
 * made on first use, and keeps the last tone type in playing. The level-up tune is a tone with no
 * end. music records it, so pauseMusic and resumeMusic stop and restart it only while it is still
 * the last tone played. stop forgets both fields, and release also frees the generator, which the
 * next sound makes again.
 */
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
    private var playing: Int? = null

    private fun tone(type: Int, durationMs: Int) {
        val generator = tones ?: ToneGenerator(AudioManager.STREAM_MUSIC, 80).also { tones = it }
        generator.startTone(type, durationMs)
        playing = type
    }

    fun playClick() = tone(ToneGenerator.TONE_PROP_BEEP, 60)

    /** The reward sound. */
    fun playRewardSound() = tone(ToneGenerator.TONE_PROP_ACK, 300)

    fun playSelect() = tone(ToneGenerator.TONE_PROP_BEEP, 40)

    fun playPageChange() = tone(ToneGenerator.TONE_PROP_BEEP, 30)

    /** A category's own sound: each category its own tone. */
    fun playCategorySound(categoryId: String) = tone(CATEGORY_TONES[Math.floorMod(categoryId.hashCode(), CATEGORY_TONES.size)], 120)

    fun playConfirm() = tone(ToneGenerator.TONE_PROP_ACK, 120)

    fun playClose() = tone(ToneGenerator.TONE_PROP_BEEP2, 60)

    fun playDismiss() = tone(ToneGenerator.TONE_PROP_NACK, 60)

    fun playOpen() = tone(ToneGenerator.TONE_PROP_PROMPT, 40)

    fun playRefill() = tone(ToneGenerator.TONE_CDMA_PIP, 150)

    fun playSuccess() = tone(ToneGenerator.TONE_CDMA_CONFIRM, 200)

    fun playExpand() = tone(ToneGenerator.TONE_PROP_PROMPT, 60)

    fun playCollapse() = tone(ToneGenerator.TONE_PROP_BEEP, 40)

    fun playClaimSound() = tone(ToneGenerator.TONE_PROP_BEEP2, 200)

    fun playLevelUpSound() = tone(ToneGenerator.TONE_CDMA_CONFIRM, 400)

    private var music: Int? = null

    /** The celebration tune, until [stop]. */
    fun playLevelUpMusic() {
        music = ToneGenerator.TONE_CDMA_HIGH_L
        // A negative duration makes ToneGenerator play until stopTone.
        tone(ToneGenerator.TONE_CDMA_HIGH_L, -1)
    }

    /** Stops the tune for a while, for example during an ad. */
    fun pauseMusic() {
        if (music != null && playing == music) tones?.stopTone()
    }

    fun resumeMusic() {
        music?.let { if (playing == it) tone(it, -1) }
    }

    fun stop() {
        tones?.stopTone()
        playing = null
        music = null
    }

    fun release() {
        stop()
        tones?.release()
        tones = null
    }

    private companion object {
        val CATEGORY_TONES = intArrayOf(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_D)
    }
}
