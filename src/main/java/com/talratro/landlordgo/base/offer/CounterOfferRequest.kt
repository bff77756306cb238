/*
 * Carries a counter-offer's cash amount as a whole-number Long.
 */
package com.talratro.landlordgo.base.offer

import androidx.annotation.Keep

@Keep
data class CounterOfferRequest(val cash: Long)
