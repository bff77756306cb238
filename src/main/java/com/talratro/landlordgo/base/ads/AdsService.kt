package com.talratro.landlordgo.base.ads

import io.reactivex.Single

/**
 * The game server's ad rewards: a token for each ad to watch, claimed once it has been watched,
 * and the bank's daily free coins and influence.
 */
interface AdsService {
    fun adToken(): Single<AdTokenResponse>

    fun claimAdToken(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse>

    fun claimFreeCoins(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse>

    fun claimFreeInfluence(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse>

    /** The free coins left to watch for today, and the coins each ad gives. */
    fun adsConfig(): Single<AdsConfigResponse>

    /** The free influence claims left for today (the first needs no ad), and the influence each gives. */
    fun influenceConfig(): Single<AdsConfigResponse>
}
