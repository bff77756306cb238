package com.talratro.landlordgo.base.offer

import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.trend.Trend
import com.talratro.landlordgo.base.venue.Venue2
import java.io.Serializable

/**
 * An offer for another player's shares of a venue: how many shares (1 up to what they hold), and
 * the price, between the configured factors of the shares' value as the category's trend moves it.
 * The seek bar's progress (0 to 100) runs from the lowest price to the highest.
 */
data class MakePropertyOfferViewModel(
    val playerId: String,
    val shareValue: Long,
    val desiredShares: Int,
    val venue: Venue2,
    val ownershipLevel: Int?,
    val selectedShares: Int = 1,
    val enteredAmountValue: Long? = null,
    val minOfferFactor: Float = 1f,
    val maxOfferFactor: Float = 1f,
    val offerCoinCost: Int? = null,
    val balance: Balance? = null,
    val trend: Trend? = null,
    val categoryName: String = "",
    val propertyDisplayResource: PropertyIcon? = null
) : Serializable {

    private val value: Long
        get() = (selectedShares * shareValue * (1 + (trend?.takeIf { it.isVenueTrend(venue) }?.trend ?: 0.0))).toLong()

    val minOffer: Long get() = (value * minOfferFactor).toLong()

    val maxOffer: Long get() = (value * maxOfferFactor).toLong()

    val offerValue: Long get() = (enteredAmountValue ?: value).coerceIn(minOffer, maxOffer)

    val progress: Int get() = if (maxOffer == minOffer) 100 else ((offerValue - minOffer) * 100 / (maxOffer - minOffer)).toInt()

    val canAfford: Boolean get() = balance != null && balance.cash >= offerValue && balance.coins >= (offerCoinCost ?: 0)

    private val step: Long get() = maxOf(1, value / 20)

    fun incrementShares() = copy(selectedShares = minOf(desiredShares, selectedShares + 1))

    fun decrementShares() = copy(selectedShares = maxOf(1, selectedShares - 1))

    fun incrementValue() = copy(enteredAmountValue = offerValue + step)

    fun decrementValue() = copy(enteredAmountValue = offerValue - step)

    fun withProgress(progress: Int) = copy(enteredAmountValue = minOffer + (maxOffer - minOffer) * progress / 100)
}
