/*
 * Contract a marketplace screen implements to react to auction clicks and service subscription
 * requests.
 */
package com.talratro.landlordgo.marketplace

import androidx.annotation.Keep
import com.talratro.landlordgo.base.marketplace.MarketplaceItem

@Keep
interface MarketplaceView {

    fun handleAuctionClick(model: MarketplaceItem)

    fun subscribeToService(fromService: Boolean)

}
