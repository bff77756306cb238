package com.talratro.landlordgo.base.propertycard

/** What a property card asks of the screen it is shown on. */
object PropertyActions {
    interface Listener {
        fun openPortfolio()
    }
}
