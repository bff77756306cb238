/*
 * Records only the purchase date; as a plain class it compares by identity.
 */
package com.talratro.landlordgo.base.portfolio

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
class Purchase(val date: Date) : Serializable
