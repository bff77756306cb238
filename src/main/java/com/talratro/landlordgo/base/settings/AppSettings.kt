/*
 * User preferences with defaults: balanced location mode not chosen by the user, and every on/off
 * option enabled.
 */
package com.talratro.landlordgo.base.settings

import androidx.annotation.Keep

@Keep
data class AppSettings(
    val locationMode: LocationMode = LocationMode.BALANCED,
    val locationSetByUser: Boolean = false,
    val musicEnabled: Boolean = true,
    val soundEnabled: Boolean = true,
    val notificationsEnabled: Boolean = true,
    val autoCollect: Boolean = true,
    val alwaysShowAgents: Boolean = true
)
