package com.talratro.landlordgo.base.navigation

/**
 * The main screen's tabs.
 */
enum class NavDirection { DASH, PORTFOLIO, NEARBY, MARKET, LEADER_BOARD }
