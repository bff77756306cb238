/*
 * Serializable value holding one announcement's id, title, content and publish time.
 */
package com.talratro.landlordgo.announcement

import androidx.annotation.Keep

import java.io.Serializable
import java.util.Date

@Keep
data class Announcement(val id: String, val title: String, val content: String, val published: Date) : Serializable
