package com.talratro.landlordgo.base.store

/** A value the level-ups go by, as it is known now: the player's level. */
class LevelUpStore<T>(private val read: () -> T) {
    fun get(): T = read()
}
