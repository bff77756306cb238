package com.talratro.landlordgo.base.util

/** A key such as "city_centre" as a title: "City Centre". */
fun formatAsTitle(key: String): String =
    key.split('_', ' ').filter { it.isNotEmpty() }.joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
