/*
 * Keeps one seen flag and one purchased flag per offer UUID in private shared preferences, and
 * holds the last stored offer in memory. A flag's key is its prefix followed by the UUID, so offer
 * "abc" counts as bought once the key "purchased_abc" holds true.
 */
package com.talratro.landlordgo.base.specialoffer

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the player did with each special offer (by its UUID): seen, bought.
 */
@Singleton
class SpecialOfferStore @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("special_offers", Context.MODE_PRIVATE)

    /**
     * Lives only in memory, so it is null again after a process restart, and clear() leaves it as
     * it is.
     */
    var lastOffer: SpecialOffer? = null
        private set

    fun storeOffer(offer: SpecialOffer) {
        lastOffer = offer
    }

    fun markSeen(uuid: String) = preferences.edit().putBoolean(SEEN + uuid, true).apply()

    fun markPurchased(uuid: String) = preferences.edit().putBoolean(PURCHASED + uuid, true).apply()

    fun isPurchased(uuid: String) = preferences.getBoolean(PURCHASED + uuid, false)

    fun clear() = preferences.edit().clear().apply()

    private companion object {
        const val SEEN = "seen_"
        const val PURCHASED = "purchased_"
    }
}
