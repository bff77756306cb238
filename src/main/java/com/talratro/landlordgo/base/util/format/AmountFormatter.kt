package com.talratro.landlordgo.base.util.format

import java.text.NumberFormat
import java.util.Locale

/**
 * Cash, coin and influence amounts for display: grouped thousands ("1,234,567"), or the bare
 * digits ("1234567") that an input field holds.
 */
object AmountFormatter {

    enum class Style { DEFAULT, PLAIN }

    fun format(amount: Long, style: Style = Style.DEFAULT): String =
        when (style) {
            Style.DEFAULT -> NumberFormat.getIntegerInstance(Locale.US).format(amount)
            Style.PLAIN -> amount.toString()
        }

    fun formatAmount(amount: Long): String = format(amount)

    fun formatCoins(coins: Int): String = format(coins.toLong())

    /** The amount that [text] writes, its separators left out; null when it has no digits. */
    fun parse(text: String): Long? = text.filter(Char::isDigit).toLongOrNull()
}
