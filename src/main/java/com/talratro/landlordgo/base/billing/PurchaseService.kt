package com.talratro.landlordgo.base.billing

import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.bank.VerifyPromoPurchaseRequest
import com.talratro.landlordgo.base.bank.VerifyPurchaseRequest
import io.reactivex.Single

/**
 * The game server's check of a store purchase: a genuine one is granted, and the new balance comes
 * back.
 */
interface PurchaseService {
    fun verifyPurchase(request: VerifyPurchaseRequest): Single<Balance>

    /** A special-offers bundle, granted with the pack it was bought from. */
    fun verifyPromoPurchase(request: VerifyPromoPurchaseRequest): Single<Balance>
}
