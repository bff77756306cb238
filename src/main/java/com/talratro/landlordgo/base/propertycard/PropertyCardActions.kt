package com.talratro.landlordgo.base.propertycard

import com.talratro.landlordgo.base.animation.CashAnimator

/**
 * What a property card does with the player's money: its host animates it onto the toolbar.
 */
object PropertyCardActions {
    interface Listener : CashAnimator.Listener
}
