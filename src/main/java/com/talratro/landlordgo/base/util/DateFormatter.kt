package com.talratro.landlordgo.base.util

import java.text.DateFormat
import java.util.Date

/**
 * A date as the device's locale writes it, for example "Dec 16, 2026".
 */
object DateFormatter {
    fun format(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
