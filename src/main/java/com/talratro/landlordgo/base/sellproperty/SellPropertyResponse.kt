/*
 * Reply to a sell request, carrying the resulting balance, defaulting to a freshly constructed
 * Balance().
 */
package com.talratro.landlordgo.base.sellproperty

import androidx.annotation.Keep

import com.talratro.landlordgo.base.balance.Balance

@Keep
data class SellPropertyResponse(
    val balance: Balance = Balance()
)
