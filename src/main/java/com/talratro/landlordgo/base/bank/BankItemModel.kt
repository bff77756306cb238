package com.talratro.landlordgo.base.bank

/**
 * A coin bundle of the bank's store; it can be bought once the store has given its price.
 */
data class BankItemModel(
    val sku: String,
    val name: String? = null,
    val price: String? = null,
    val coins: Int = 0,
    val badge: String? = null
) {
    val isPurchasable: Boolean get() = price != null
}
