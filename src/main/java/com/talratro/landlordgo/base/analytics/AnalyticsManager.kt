/*
 * Turns game moments into named Firebase Analytics events, each sent at once through logEvent.
 * Each typed method picks a fixed event name and packs its values with params, which stores every
 * value as a string. For example, trackLevelUp(4, 20) logs level_up with from_level "4" and coins
 * "20". Besides the FirebaseAnalytics instance the manager keeps no state, so its methods can be
 * called in any order.
 */
package com.talratro.landlordgo.base.analytics

import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.talratro.landlordgo.base.levelupproperty.PropertyHeaderState
import com.talratro.landlordgo.base.offer.MakePropertyOfferViewModel
import com.talratro.landlordgo.base.venue.Venue2
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.talratro.landlordgo.base.specialoffer.SpecialOffer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's analytics events, sent to Firebase Analytics.
 */
@Singleton
class AnalyticsManager @Inject constructor(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    fun logEvent(name: String, params: Bundle? = null) = analytics.logEvent(name, params)

    /**
     * Every value goes in through putString, so a null value is stored under its key as null
     * instead of being left out.
     */
    private fun params(vararg values: Pair<String, Any?>) = Bundle().apply {
        values.forEach { (key, value) -> putString(key, value?.toString()) }
    }

    fun trackLevelUp(fromLevel: Int, numberOfCoins: Int) =
        logEvent("level_up", params("from_level" to fromLevel, "coins" to numberOfCoins))

    /**
     * The price comes from the first SkuDetails whose sku matches the purchase. A null list or no
     * match logs a null price.
     */
    fun trackPurchase(purchase: Purchase, skuDetailsList: List<SkuDetails>?) =
        logEvent("purchase", params(
            "sku" to purchase.sku,
            "price" to skuDetailsList?.firstOrNull { it.sku == purchase.sku }?.price
        ))

    fun purchaseCompleted(success: Boolean, productId: String) =
        logEvent("purchase_completed", params("sku" to productId, "success" to success))

    /**
     * cash is a Long and is sent as its full text.
     */
    fun trackCashCollected(coins: Int, cash: Long, collected: Boolean) =
        logEvent("cash_recovery", params("coins" to coins, "cash" to cash, "collected" to collected))

    fun trackAvatarChange(avatarId: String) = logEvent("avatar_change", params("avatar" to avatarId))

    fun trackDashboardOpened() = logEvent("dashboard_opened")

    fun trackPortfolioOpened() = logEvent("portfolio_opened")

    fun trackBuyPropertiesOpened() = logEvent("buy_properties_opened")

    fun trackMarketplaceOpened() = logEvent("marketplace_opened")

    fun trackLeaderboardOpened() = logEvent("leaderboard_opened")

    fun trackRegistrationTutorialConfirmed() = logEvent("registration_tutorial_confirmed")

    fun trackProfileSetupConfirmed() = logEvent("profile_setup_confirmed")

    /**
     * From here on, method names differ from event names, and reports show only the event string.
     * For example, fallbackGpsClicked sends onboarding_location.
     */
    fun onboardingComplete() = logEvent("onboarding_complete")

    fun fallbackTosClicked() = logEvent("onboarding_terms")

    fun seeFullTermsClicked() = logEvent("onboarding_full_terms")

    fun fallbackGpsClicked() = logEvent("onboarding_location")

    fun gpsPermissionClicked() = logEvent("onboarding_location_granted_asked")

    fun trackOfferShown(offer: SpecialOffer, location: String) =
        logEvent("offer_shown", params("offer" to offer.UUID, "location" to location))

    fun trackOfferPurchase(offer: SpecialOffer, success: Boolean) =
        logEvent("offer_purchase", params("offer" to offer.UUID, "success" to success))

    /**
     * The free-coins ad is logged in three steps: the request, a failure, or the reward together
     * with the coins given.
     */
    fun freeCoinsAdRequested() = logEvent("free_coins_ad_requested")

    fun freeCoinsAdFailed() = logEvent("free_coins_ad_failed")

    fun freeCoinsRewarded(coins: Int) = logEvent("free_coins_rewarded", params("coins" to coins))

    fun logCashRefill(coins: Int, cash: Long) = logEvent("cash_refill", params("coins" to coins, "cash" to cash))

    fun trackRentBoostPurchase(coins: Int, days: Int) = logEvent("rent_boost", params("coins" to coins, "days" to days))

    /**
     * Unlike the player level-up above, this logs property_level_up. The tier is null when the
     * header state, its details, or any later link in the chain is missing. trend is sent as the
     * Double's text, such as "1.5".
     */
    fun trackLevelUp(state: PropertyHeaderState?, trend: Double, venueLevel: Int, venue: Venue2) = logEvent("property_level_up",
        params("venue" to venue.id, "level" to venueLevel, "tier" to state?.details?.levelUp?.finished?.tier, "trend" to trend))

    fun trackOfferMade(offerId: String, offer: MakePropertyOfferViewModel) = logEvent("offer_made",
        params("offer" to offerId, "venue" to offer.venue.id, "shares" to offer.selectedShares, "value" to offer.offerValue))

    fun trackCost(cost: Int) = logEvent("name_change_cost", params("coins" to cost))

    fun trackNotificationReceived(campaign: String) = logEvent("notification_received", params("campaign" to campaign))

    fun trackClose(coinsClaimed: Int) = logEvent("case_closed", params("coins" to coinsClaimed))

    fun trackTutorialClose() = logEvent("tutorial_case_closed")
}
