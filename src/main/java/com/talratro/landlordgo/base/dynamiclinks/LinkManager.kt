package com.talratro.landlordgo.base.dynamiclinks

import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.talratro.landlordgo.base.persistence.Persistence
import javax.inject.Inject

/**
 * Referral and campaign links: the whole payload of a link that opened the app (the player who
 * referred this one, or a campaign) waits in Persistence until the server has given its reward.
 */
class LinkManager @Inject constructor(private val persistence: Persistence) {

    fun handleDynamicLinks() {
        FirebaseDynamicLinks.getInstance().getDynamicLink()
            ?.encodedQuery
            ?.let(persistence::addPendingReferralLink)
    }

    /** Each parameter of a link's payload, by name. */
    fun parseReferralParams(payload: String): Map<String, String> =
        Uri.Builder().encodedQuery(payload).build().let { link -> link.queryParameterNames.associateWith { link.getQueryParameter(it)!! } }

    fun markHandled(payload: String) = persistence.removePendingReferralLink(payload)
}
