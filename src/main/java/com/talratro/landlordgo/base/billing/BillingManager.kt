package com.talratro.landlordgo.base.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.talratro.landlordgo.base.bank.AdditionalPromoPurchaseParams
import com.talratro.landlordgo.base.bank.AdditionalPurchaseParams
import com.talratro.landlordgo.base.bank.VerifyPromoPurchaseRequest
import com.talratro.landlordgo.base.bank.VerifyPurchaseRequest
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The store: product prices, the purchase flow, and the server's check of what was bought. Each
 * screen has its own, so its connection and purchase listeners are its own.
 */
class BillingManager @Inject constructor(private val purchaseService: PurchaseService) {

    private var client: BillingClient? = null
    private var onPurchase: (Purchase) -> Unit = {}
    private var onFailure: () -> Unit = {}

    /** Connects for [activity]'s purchases: each bought product goes to [onPurchase]. */
    fun connect(activity: Activity, onPurchase: (Purchase) -> Unit = {}, onFailure: () -> Unit = {}) {
        this.onPurchase = onPurchase
        this.onFailure = onFailure
        client = BillingClient { code, purchases ->
            if (code == BillingClient.OK) purchases.forEach(this.onPurchase) else this.onFailure()
        }
    }

    /** Has each purchase that comes in checked and granted by the server. */
    fun observePurchases(disposables: CompositeDisposable) {
        onPurchase = { purchase -> disposables.add(processPurchase(purchase).subscribe({}, ErrorHandler::handle)) }
    }

    fun whenReady(block: () -> Unit) {
        client?.startConnection(block)
    }

    fun querySkuDetails(skus: List<String>, onDetails: (List<SkuDetails>?) -> Unit) {
        onDetails(client?.querySkuDetails(skus))
    }

    fun launchBillingFlow(activity: Activity, skuDetailsList: List<SkuDetails>?, sku: String) {
        val details = skuDetailsList?.firstOrNull { it.sku == sku }
        val client = client
        if (details == null || client == null) onFailure() else client.launchBillingFlow(activity, details)
    }

    /** Has the server check and grant the purchase, then uses it up so it can be bought again. */
    fun processPurchase(purchase: Purchase, params: AdditionalPurchaseParams? = null): Completable =
        purchaseService.verifyPurchase(VerifyPurchaseRequest(purchase.sku, purchase.purchaseToken, params))
            .ignoreElement()
            .doOnComplete { BillingClient.consume(purchase.purchaseToken) }

    /** Has the server check a special-offers bundle and grant it with its pack, then uses it up. */
    fun verifyPurchase(purchase: Purchase, params: AdditionalPromoPurchaseParams): Completable =
        purchaseService.verifyPromoPurchase(VerifyPromoPurchaseRequest(purchase.sku, purchase.purchaseToken, params))
            .ignoreElement()
            .doOnComplete { BillingClient.consume(purchase.purchaseToken) }

    fun disconnect() {
        client?.endConnection()
        client = null
    }
}
