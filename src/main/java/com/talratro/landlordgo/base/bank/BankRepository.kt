package com.talratro.landlordgo.base.bank

import com.android.billingclient.api.SkuDetails
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The bank's coin bundles and, once the store has given them, their store details.
 */
@Singleton
class BankRepository @Inject constructor(private val service: BankService) {

    var skuDetails: List<SkuDetails>? = null

    fun products(): Observable<List<Product>> = service.products().toObservable()
}
