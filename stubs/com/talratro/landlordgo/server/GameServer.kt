// Stand-in for the game server, which is not rebuilt: it keeps one player's state in memory
// and answers the app's service calls from that state and the request. No HTTP.
package com.talratro.landlordgo.server

import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.talratro.landlordgo.auth.AuthService
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.balance.BalanceService
import com.talratro.landlordgo.base.bank.VerifyPurchaseRequest
import com.talratro.landlordgo.base.billing.PurchaseService
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.model.auth.AuthTokenVerification
import com.talratro.landlordgo.base.model.auth.AuthTokenVerificationResult
import com.talratro.landlordgo.base.profile.PlayerService
import io.reactivex.Single
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GameServer @Inject constructor() : BalanceService, PurchaseService, PlayerService, AuthService {

    /** What each store product grants when bought. */
    val products = mutableMapOf<String, Balance>()

    var balance = Balance(cash = 10_000, coins = 50)
    var profile = PlayerProfile(
        photoUrl = "", avatarUrl = null, avatarId = "avatar_1", name = "Guest", countryCode = null,
        level = 1, empireValue = 0, marketplaceCapacity = 5, paperworkCapacity = 5,
        portfolioCapacity = 10, isGuest = true, expirationDate = null
    )

    init {
        sell("promo.starter", "$1.99", Balance(cash = 1_000, coins = 40))
    }

    /** Lists a product in the store and records what it grants. */
    fun sell(sku: String, price: String, grants: Balance) {
        products[sku] = grants
        BillingClient.list(sku, price)
    }

    override fun balance(): Single<Balance> = Single.fromCallable { balance }

    override fun profile(): Single<PlayerProfile> = Single.fromCallable { profile }

    override fun verifyPurchase(request: VerifyPurchaseRequest): Single<Balance> = Single.fromCallable {
        val grant = products[request.productId]
        require(grant != null && BillingClient.owns(request.purchaseToken, request.productId)) {
            "Purchase ${request.purchaseToken} of ${request.productId} is not genuine"
        }
        balance = Balance(balance.cash + grant.cash, balance.coins + grant.coins, balance.influence + grant.influence)
        balance
    }

    /** Links the player to the Google account of an ID token; a token that is no such one has no player. */
    override fun verifyToken(idToken: String): Single<AuthTokenVerification> = Single.fromCallable {
        val claims = runCatching {
            JSONObject(String(Base64.decode(idToken.split(".")[1], Base64.URL_SAFE)))
        }.getOrNull()?.takeIf { it.optString("iss") == "https://accounts.google.com" }
        val playerId = claims?.optString("sub")?.takeIf { it.isNotEmpty() }?.let { "google-$it" }
        if (playerId != null) {
            profile = profile.copy(isGuest = false, name = claims.optString("email").substringBefore("@"))
        }
        AuthTokenVerification(AuthTokenVerificationResult(playerId))
    }
}
