package com.talratro.landlordgo.base.dynamiclinks

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.talratro.landlordgo.base.persistence.Persistence
import javax.inject.Inject

/**
 * Referral links: a link that opened the app names the player who referred this one; it waits in
 * Persistence until the server has given its reward.
 */
class LinkManager @Inject constructor(private val persistence: Persistence) {

    fun handleDynamicLinks() {
        FirebaseDynamicLinks.getInstance().getDynamicLink()
            ?.getQueryParameter(REFERRER)
            ?.let(persistence::addPendingReferralLink)
    }

    fun parseReferralParams(referrerId: String): Map<String, String> = mapOf(REFERRER to referrerId)

    fun markHandled(referrerId: String) = persistence.removePendingReferralLink(referrerId)

    private companion object {
        const val REFERRER = "referrerId"
    }
}
