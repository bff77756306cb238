package com.talratro.landlordgo.base.specialoffer

import com.jakewharton.rxrelay2.PublishRelay
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import io.reactivex.Maybe
import io.reactivex.Observable
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The special offers on sale now: those of the remote config whose time has come and not passed,
 * and that the player has not bought.
 */
@Singleton
class SpecialOfferRepository @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val store: SpecialOfferStore
) {
    private var offers: List<SpecialOffer>? = null

    fun refresh() {
        val now = Date()
        offers = remoteConfig.getSpecialOffers().filter { offer ->
            offer.UUID?.let(store::isPurchased) != true &&
                offer.startDateTime?.after(now) != true &&
                offer.endDateTime?.before(now) != true
        }
    }

    private val due = PublishRelay.create<String>()

    /** The places (SpecialOffer.DASHBOARD, ...) where an offer is due, as the checks find them. */
    fun dueOffers(): Observable<String> = due

    /** Looks again for an offer to show on the main screen, and reports it when there is one. */
    fun checkSpecialOffer() {
        refresh()
        currentOffer()?.takeIf { it.isFor(SpecialOffer.DASHBOARD) }?.let { due.accept(SpecialOffer.DASHBOARD) }
    }

    /** The offer on sale now, if there is one. */
    fun specialOffer(): Observable<SpecialOffer> = Maybe.fromCallable<SpecialOffer> { currentOffer() }.toObservable()

    /** Whether [offer] is shown at [place] ("openbank", "opendashboard"). */
    fun shouldShow(offer: SpecialOffer, place: String) = offer.isFor(place)

    /** Forgets the offers and which were bought, so that they are looked for again. */
    fun clear() {
        store.clear()
        offers = null
    }

    /** Puts [offer] on sale now, ahead of the others. */
    fun addSpecialOffer(offer: SpecialOffer) {
        offers = listOf(offer) + (offers ?: emptyList())
    }

    fun currentOffer(): SpecialOffer? {
        if (offers == null) refresh()
        return offers?.firstOrNull()
    }
}
