/*
 * One achievement's level, completion flag and progress counters running from start through
 * current toward goal.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

@Keep
data class Achievement(val id: String, val level: Int,
                       val completed: Boolean, val start: Int,
                       val goal: Int, val current: Int) {
    /**
     * Read straight from id, so the two always match.
     */
    val name: String get() = id
}
