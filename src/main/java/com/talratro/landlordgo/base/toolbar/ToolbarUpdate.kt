package com.talratro.landlordgo.base.toolbar

/**
 * A change of the player's balance to show at once, before the server's next answer: the amounts
 * are added to the balance on the toolbar.
 */
data class ToolbarUpdate(
    val cash: Long = 0,
    val coins: Int = 0,
    val influence: Long = 0
)
