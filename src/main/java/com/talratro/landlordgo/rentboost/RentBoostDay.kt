package com.talratro.landlordgo.rentboost

/** A day count of the rent boost's list, and whether it is the one chosen. */
data class RentBoostDay(val day: Int, val selected: Boolean)
