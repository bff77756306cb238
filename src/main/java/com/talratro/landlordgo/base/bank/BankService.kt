package com.talratro.landlordgo.base.bank

import io.reactivex.Single

/**
 * The game server's bank: the coin bundles on sale.
 */
interface BankService {
    fun products(): Single<List<Product>>
}
