package com.talratro.landlordgo.base.ads

import android.app.Activity
import ads.sdk.RewardedAds
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Rewarded ads: loading and showing them through the ads SDK, and claiming their reward from the
 * game server with the ad's token.
 */
@Singleton
class AdsManager @Inject constructor(private val service: AdsService) : RewardedAds.Listener {

    /**
     * What a screen hears of the ad it shows: the welcome-back screen hears loaded / started (the
     * reward) / closed rewarded or skipped, the bank hears rewarded / closed / failed.
     */
    interface Listener {
        fun placement(): String
        fun onAdStarted() {}
        fun onAdLoaded() {}
        fun onAdClosed() {}
        fun onAdSkipped() {}
        fun onRewarded() {}
        fun onClosed() {}
        fun onFailed() {}
        fun onCompleted() {}
    }

    private val available = BehaviorRelay.createDefault(false)
    private val adsEnabled = BehaviorRelay.createDefault(true)
    private var state = AdState.IDLE
    private var activity: Activity? = null
    private var listener: Listener? = null
    private var rewarded = false

    init {
        RewardedAds.setListener(this)
    }

    fun load() = RewardedAds.load()

    fun isAvailable(): Observable<Boolean> = available

    fun state() = state

    /** Whether the player sees ads. */
    fun adsEnabledUpdates(): Observable<Boolean> = adsEnabled

    fun onCreate(activity: Activity) {
        load()
        register(activity)
    }

    fun onResume(activity: Activity) = register(activity)

    fun onPause(activity: Activity) = unregister(activity)

    fun register(activity: Activity) {
        this.activity = activity
    }

    fun unregister(activity: Activity) {
        if (this.activity === activity) this.activity = null
    }

    fun show(listener: Listener) {
        this.listener = listener
        val activity = activity
        if (activity == null || !RewardedAds.isAvailable()) {
            this.listener = null
            listener.onFailed()
        } else {
            RewardedAds.show(activity, listener.placement())
        }
    }

    /** A token for the next ad's reward. */
    fun getAdId(): Single<String> = service.adToken().map { it.token }

    /** Claims the reward of a watched ad; it fails when the server has none for the token. */
    fun showAd(id: String): Completable = service.claimAdToken(ClaimAdTokenRequest(id)).flatMapCompletable(::paid)

    /** Claims the bank's free coins for a watched ad. */
    fun claimFreeCoinsToken(id: String): Completable = service.claimFreeCoins(ClaimAdTokenRequest(id)).flatMapCompletable(::paid)

    /** Claims the bank's free influence, with the token of a watched ad or the day's free one. */
    fun claimFreeInfluenceToken(id: String): Completable = service.claimFreeInfluence(ClaimAdTokenRequest(id)).flatMapCompletable(::paid)

    private fun paid(response: ClaimAdTokenResponse) =
        if (response.available) Completable.complete() else Completable.error(IllegalStateException("No reward for the ad"))

    override fun onAvailabilityChanged(available: Boolean) = this.available.accept(available)

    override fun onAdOpened(placement: String) {
        rewarded = false
        state = AdState.AD_STARTED
        listener?.onAdLoaded()
    }

    override fun onAdRewarded(placement: String) {
        rewarded = true
        listener?.onAdStarted()
        listener?.onRewarded()
    }

    override fun onAdClosed(placement: String) {
        state = AdState.IDLE
        val listener = listener ?: return
        this.listener = null
        if (rewarded) listener.onAdClosed() else listener.onAdSkipped()
        listener.onClosed()
    }
}
