/*
 * Holds the balance from a sell reply; the constructor default is Balance().
 */
package com.talratro.landlordgo.base.propertycard.sellshares

import androidx.annotation.Keep

import com.talratro.landlordgo.base.balance.Balance

@Keep
data class SellPropertyResponse(
    val balance: Balance = Balance()
)
