package com.talratro.landlordgo.base.dynamiclinks

import io.reactivex.Single

/**
 * The game server's referral and campaign links: opening one gives its rewards.
 */
interface ReferralService {
    fun openLink(request: ReferralRequest): Single<OpenLinkModel>
}
