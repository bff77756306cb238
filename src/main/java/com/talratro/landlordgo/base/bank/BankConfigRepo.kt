package com.talratro.landlordgo.base.bank

import com.talratro.landlordgo.base.ads.AdsConfigResponse
import com.talratro.landlordgo.base.ads.AdsService
import io.reactivex.Single
import javax.inject.Inject

/**
 * The bank's free rewards as the server sets them for today: coins for ads, and influence.
 */
class BankConfigRepo @Inject constructor(private val service: AdsService) {

    fun adsConfig(): Single<AdsConfigResponse> = service.adsConfig()

    fun influenceConfig(): Single<AdsConfigResponse> = service.influenceConfig()
}
