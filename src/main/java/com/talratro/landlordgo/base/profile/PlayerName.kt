package com.talratro.landlordgo.base.profile

/**
 * The player's name as last loaded, for screens that greet the tycoon.
 */
object PlayerName {
    @Volatile
    private var name = ""

    fun current(): String = name

    internal fun update(newName: String) {
        name = newName
    }
}
