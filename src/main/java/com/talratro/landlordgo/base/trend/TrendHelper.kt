package com.talratro.landlordgo.base.trend

import javax.inject.Inject

/** The trend helper the sell screen holds; it reads trends through [Trend] itself. */
class TrendHelper @Inject constructor()
