/*
 * Builds the special-offers packs for display and publishes them through a BehaviorRelay, which
 * specialOffers streams and offers reads. refresh runs at construction and again on reset. It
 * takes the packs from the remote config, fetches the bundle rewards once, then each pack's state
 * in turn, and emits the full list from an io thread. Any failure sends the whole refresh to
 * ErrorHandler and keeps the last list.
 */
package com.talratro.landlordgo.base.bank.specialoffers

import com.jakewharton.rxrelay2.BehaviorRelay
import com.talratro.landlordgo.base.bank.BankService
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The special-offers packs that the remote config lists, with what each bundle grants and each
 * pack's state for the player, as the game server gives them.
 */
@Singleton
class SpecialOffersRepository @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val service: BankService
) {

    private val offers = BehaviorRelay.create<List<SpecialOffersViewModel>>()

    /** The skills bought with bundles, or "all_skills". */
    val purchasedSkills: MutableCollection<String> = mutableSetOf()

    init {
        refresh()
    }

    fun offers(): List<SpecialOffersViewModel>? = offers.value

    fun specialOffers(): Observable<List<SpecialOffersViewModel>> = offers

    /** Forgets the skills bought with bundles and loads the packs again. */
    fun reset() {
        purchasedSkills.clear()
        refresh()
    }

    fun refresh() {
        val packs = remoteConfig.getSpecialOfferBundles()
        service.specialOfferRewards()
            .flatMap { rewards ->
                Observable.fromIterable(packs).concatMapSingle { pack -> pack.UUID?.let(service::specialOfferState)
                    ?.map { state -> toViewModel(pack, rewards, state) } ?: Single.just(toViewModel(pack, rewards, null)) }
                    .toList()
            }
            .subscribeOn(Schedulers.io())
            .subscribe(offers::accept, ErrorHandler::handle)
    }

    /**
     * Each bundle's rewards are summed, with missing fields as zero. The final flag is true unless
     * the pack was bought or its expiry has passed, so a pack with no state counts as true.
     */
    private fun toViewModel(pack: SpecialOffersRCModel, rewards: List<SpecialOffersConfigResponse>, state: SpecialOffersStateResponse?) =
        SpecialOffersViewModel(pack.UUID, pack.name, pack.offers.map { bundle ->
            val reward = rewards.firstOrNull { it.id == bundle.bundleId }?.rewards.orEmpty()
            // The price comes from the list already published, matched by sku, so a refresh keeps
            // earlier store prices. On the first load every price is null.
            SpecialOffersBundleViewModel(
                sku = bundle.bundleId, name = bundle.name,
                price = offers.value?.flatMap { it.bundles }?.firstOrNull { it.sku == bundle.bundleId }?.price,
                spanSize = bundle.span ?: 1, promoId = pack.UUID,
                cash = reward.sumOf { it.cash ?: 0L }, coins = reward.sumOf { it.coin ?: 0 },
                allSkillsCount = reward.sumOf { it.allSkillsByLevels ?: 0 },
                skills = reward.mapNotNull { r -> r.skillName?.let { it to (r.levels ?: 0) } }
            )
        }, state?.expiresAt, state?.boughtDate == null && state?.expiresAt?.before(Date()) != true)
}
