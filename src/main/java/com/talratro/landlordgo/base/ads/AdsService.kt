package com.talratro.landlordgo.base.ads

import io.reactivex.Single

/**
 * The game server's ad rewards: a token for each ad to watch, claimed once it has been watched.
 */
interface AdsService {
    fun adToken(): Single<AdTokenResponse>

    fun claimAdToken(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse>
}
