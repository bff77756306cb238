package com.talratro.landlordgo.base.portfolio

import android.content.Context
import com.talratro.landlordgo.MainActivity
import javax.inject.Inject

/** Where the player's portfolio is: the main screen, with its portfolio tab. */
class PortfolioRouter @Inject constructor() {
    fun createIntent(context: Context) = MainActivity.createIntent(context)
}
