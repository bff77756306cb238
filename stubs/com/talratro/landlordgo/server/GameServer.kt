// Stand-in for the game server, which is not rebuilt: it keeps one player's state in memory
// and answers the app's service calls from that state and the request. No HTTP.
package com.talratro.landlordgo.server

import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.talratro.landlordgo.auth.AuthService
import com.talratro.landlordgo.base.ads.AdTokenResponse
import com.talratro.landlordgo.base.ads.AdsService
import com.talratro.landlordgo.base.ads.ClaimAdTokenRequest
import com.talratro.landlordgo.base.ads.ClaimAdTokenResponse
import com.talratro.landlordgo.base.avatar.AvatarChangeRequest
import com.talratro.landlordgo.base.avatar.AvatarRequirements
import com.talratro.landlordgo.base.avatar.AvatarRequirementsBase
import com.talratro.landlordgo.base.avatar.AvatarService
import com.talratro.landlordgo.base.avatar.NameRequest
import com.talratro.landlordgo.base.avatar.PlayerProfileUpdateWithAvatar
import com.talratro.landlordgo.base.avatar.CombinedCoinRequirement
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.balance.BalanceService
import com.talratro.landlordgo.base.bank.VerifyPurchaseRequest
import com.talratro.landlordgo.base.billing.PurchaseService
import com.talratro.landlordgo.base.config.ConfigService
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.model.auth.AuthTokenVerification
import com.talratro.landlordgo.base.model.auth.AuthTokenVerificationResult
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.portfolio.Portfolio2Service
import com.talratro.landlordgo.base.portfolio.RentExtensions
import com.talratro.landlordgo.base.profile.PlayerService
import com.talratro.landlordgo.base.rent.CashRecoveryResponse
import com.talratro.landlordgo.base.rent.RentService
import com.talratro.landlordgo.base.rent.WelcomeBackRentModel
import com.talratro.landlordgo.base.agent.Agent
import com.talratro.landlordgo.base.agent.AgentService
import com.talratro.landlordgo.base.bank.BankService
import com.talratro.landlordgo.base.bank.InAppId
import com.talratro.landlordgo.base.bank.Product
import com.talratro.landlordgo.base.dynamiclinks.OpenLinkModel
import com.talratro.landlordgo.base.dynamiclinks.ReferralRequest
import com.talratro.landlordgo.base.dynamiclinks.ReferralService
import com.talratro.landlordgo.base.leaderboard.Leaderboard
import com.talratro.landlordgo.base.leaderboard.LeaderboardService
import com.talratro.landlordgo.base.leaderboard.RankingItem
import com.talratro.landlordgo.base.marketplace.Auction2
import com.talratro.landlordgo.base.marketplace.BidEntry
import com.talratro.landlordgo.base.marketplace.BidHistory
import com.talratro.landlordgo.base.marketplace.BidRequest
import com.talratro.landlordgo.base.marketplace.MarketplaceService
import com.talratro.landlordgo.base.model.Player
import com.talratro.landlordgo.base.model.Skill
import com.talratro.landlordgo.base.portfolio.PortfolioEntry
import com.talratro.landlordgo.base.rewards.RewardRequestModel
import com.talratro.landlordgo.base.skills.SkillsService
import com.talratro.landlordgo.push.PushRegisterRequest
import com.talratro.landlordgo.push.PushService
import java.util.Date
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.json.JSONObject
import java.util.UUID
import com.talratro.landlordgo.base.ads.AdsConfigResponse
import com.talratro.landlordgo.announcement.Announcement
import com.talratro.landlordgo.announcement.AnnouncementService
import com.talratro.landlordgo.base.influence.InfluenceService
import com.talratro.landlordgo.base.marketplace.CreateAuctionRequest
import com.talratro.landlordgo.base.sellproperty.SellPropertyRequest
import com.talratro.landlordgo.base.sellproperty.SellPropertyResponse
import com.talratro.landlordgo.base.summary.Summary
import com.talratro.landlordgo.base.summary.SummaryService
import com.talratro.landlordgo.base.offer.MakeOfferRequest
import com.talratro.landlordgo.base.offer.OfferService
import com.talratro.landlordgo.base.offer.PropertyOffer
import com.talratro.landlordgo.base.portfolio.VenueOwnership
import com.talratro.landlordgo.base.portfolio.VenueOwnershipLevelUp
import com.talratro.landlordgo.base.portfolio.VenueOwnershipLevelUpFinished
import com.talratro.landlordgo.base.portfolio.VenueOwnershipWithLevelUp
import com.talratro.landlordgo.base.trend.Trend
import com.talratro.landlordgo.base.trend.TrendService
import com.talratro.landlordgo.base.trend.TrendsResponse
import com.talratro.landlordgo.base.levelupproperty.LevelUpPropertyResponse
import com.talratro.landlordgo.base.levelupproperty.LevelUpService
import com.talratro.landlordgo.base.model.PropertyDetails
import com.talratro.landlordgo.base.model.PropertyUpgrade
import com.talratro.landlordgo.base.portfolio.BuyUpgradeResponse
import com.talratro.landlordgo.base.portfolio.PortfolioService
import com.talratro.landlordgo.base.bank.VerifyPromoPurchaseRequest
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersConfigResponse
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersStateResponse
import com.talratro.landlordgo.base.cashrefill.CashRefillRequest
import com.talratro.landlordgo.base.cashrefill.CashRefillService
import com.talratro.landlordgo.base.rentboost.RentBoostRequest
import com.talratro.landlordgo.base.rentboost.RentBoostService
import com.talratro.landlordgo.base.achievement.AchievementService
import com.talratro.landlordgo.base.collection.CollectionsService
import com.talratro.landlordgo.base.model.Achievement
import com.talratro.landlordgo.base.model.AchievementsResponse
import com.talratro.landlordgo.base.model.PropertyCollection
import com.talratro.landlordgo.base.cases.CaseDetail
import com.talratro.landlordgo.base.cases.CaseRarity
import com.talratro.landlordgo.base.cases.ChestReward
import com.talratro.landlordgo.base.cases.ChestsService
import com.talratro.landlordgo.base.cases.RewardDetail
import com.talratro.landlordgo.base.model.Price
import com.talratro.landlordgo.base.model.venue.BuyVenueResult
import com.talratro.landlordgo.base.model.venue.VenueDetails
import com.talratro.landlordgo.base.portfolio.Purchase
import com.talratro.landlordgo.base.venue.Address
import com.talratro.landlordgo.base.venue.BuyVenueRequest
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.base.venue.Venue2
import com.talratro.landlordgo.base.venue.Venue2Category
import com.talratro.landlordgo.base.venue.VenueService
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.cos
import kotlin.math.sin

@Singleton
class GameServer @Inject constructor() : BalanceService, PurchaseService, PlayerService, AuthService,
    RentService, Portfolio2Service, ConfigService, AdsService, AvatarService, BankService, SkillsService,
    AgentService, PushService, ReferralService, LeaderboardService, MarketplaceService, CashRefillService,
    RentBoostService, PortfolioService, InfluenceService, LevelUpService, OfferService, TrendService, SummaryService,
    AnnouncementService, CollectionsService, AchievementService, ChestsService, VenueService {

    var config: Config = SeedConfig.create()

    /** What each store product grants when bought. */
    val products = mutableMapOf<String, Balance>()

    var balance = Balance(cash = 10_000, coins = 50)
    var profile = PlayerProfile(
        photoUrl = "", avatarUrl = null, avatarId = "avatar_1", name = "Guest", countryCode = null,
        level = 1, empireValue = 0, marketplaceCapacity = 5, paperworkCapacity = 5,
        portfolioCapacity = 10, isGuest = true, expirationDate = null
    )

    /** Rent the portfolio brings in; it is kept for [BASE_RENT_HOURS] plus the hired extensions. */
    var rentPerHour = 1_000L
    var lastSeen = System.currentTimeMillis()
    val rentExtensions = mutableListOf<String>()
    private var lostCash = 0L
    private var lastWelcomeRent = 0L
    private val adTokens = mutableSetOf<String>()

    val portfolio = mutableListOf<PortfolioEntry>()
    val skills = mutableListOf<Skill>()
    var agent = Agent()
    val auctions = mutableListOf<Auction2>()
    /** Each auction's bids, the winning one first. */
    private val bids = mutableMapOf<String, MutableList<BidEntry>>()
    /** Push tokens registered for the player. */
    val pushTokens = mutableSetOf<String>()
    /** Players who invited others, by id, and the referrals already rewarded. */
    val players = mutableMapOf("p-ann" to Player(id = "p-ann", name = "Ann", photoUrl = null, avatarUrl = null))
    private val rewardedReferrals = mutableSetOf<String>()
    /** The campaigns whose links give rewards, by id, and those the player has had. */
    val campaigns = mutableMapOf("spring" to listOf(RewardRequestModel("coins", 30, null)))
    private val rewardedCampaigns = mutableSetOf<String>()
    private val bankProducts = listOf(100, 550, 1_200, 2_500, 6_500, 14_000).mapIndexed { index, coins ->
        Product(coins, "$coins coins", InAppId("com.talratro.landlordgo.coinbundle${index + 1}"))
    }

    /** The bank's free coins for ads and free influence claims left today, and what each gives. */
    var freeCoinsAds = AdsConfigResponse(leftToWatch = 5, dailyLimit = 5, reward = 10)
    var freeInfluence = AdsConfigResponse(leftToWatch = 3, dailyLimit = 3, reward = 25)

    /** What each special-offers bundle grants, and when the player bought each pack. */
    val specialOfferRewards = mutableListOf<SpecialOffersConfigResponse>()
    val boughtPacks = mutableMapOf<String, Date>()
    var rentBoostEnd: Date? = null

    /** The upgrades on sale for each of the player's properties, by venue id. */
    val venueUpgrades = mutableMapOf<String, MutableList<PropertyUpgrade>>()
    var cashPerInfluence = 100L

    /** What the server tells of each property: its next tier and that tier's cost, by venue id. */
    val propertyDetails = mutableMapOf<String, PropertyDetails>()

    /** Other players' properties, by player id, and the offers the player has made for them. */
    val holdings = mutableMapOf<String, MutableList<PortfolioEntry>>()
    val offers = mutableListOf<PropertyOffer>()
    /** The news the game has published. */
    val announcements = mutableListOf<Announcement>()
    var nameChanges = 0
    /** The cases lying on the map, each to be opened once by a player near it. */
    val cases = mutableListOf<CaseDetail>()
    /** The venues for sale, placed around the first place the player is seen at. */
    val venues = mutableListOf<Venue2>()
    var trend = Trend("c1", Date(System.currentTimeMillis() + 86_400_000L), 0.1)

    init {
        sell("promo.starter", "$1.99", Balance(cash = 1_000, coins = 40))
        bankProducts.forEach { sell(it.id, "$${it.coinReward / 100}.99", Balance(coins = it.coinReward)) }
        config.rentExtensions.values.forEach { extension ->
            extension.inAppId?.let { BillingClient.list(it, "$0.99") }
        }
    }

    /** Lists a product in the store and records what it grants. */
    fun sell(sku: String, price: String, grants: Balance) {
        products[sku] = grants
        BillingClient.list(sku, price)
    }

    private fun requireGenuine(purchaseToken: String, productId: String) =
        require(BillingClient.owns(purchaseToken, productId)) { "Purchase $purchaseToken of $productId is not genuine" }

    /** The player as other players see them. */
    private fun me() = Player(id = "me", name = profile.name, level = profile.level, photoUrl = null, avatarUrl = profile.avatarUrl)

    private fun credit(cash: Long = 0, coins: Int = 0, influence: Long = 0) {
        balance = Balance(balance.cash + cash, balance.coins + coins, balance.influence + influence)
    }

    private fun rentHours() = BASE_RENT_HOURS + rentExtensions.sumOf { config.rentExtensions[it]?.extensionHours ?: 0 }

    private fun recoveryCost(): Int? = lostCash.takeIf { it > 0 }?.let { lost ->
        val cashPerCoin = config.levels[profile.level]?.refillCashPerCoin ?: 1
        ((lost + cashPerCoin - 1) / cashPerCoin).toInt()
    }

    override fun balance(): Single<Balance> = Single.fromCallable { balance }

    override fun profile(): Single<PlayerProfile> = Single.fromCallable { profile.copy(empireValue = worth(portfolio)) }

    /** What a player's properties are worth: their empire's value and their score. */
    private fun worth(entries: List<PortfolioEntry>) = entries.sumOf { it.valuation }

    /** Each level whose threshold the portfolio's value has reached is the player's, with its coins. */
    private fun levelUpIfDue() {
        while (worth(portfolio) >= (profile.level + 1) * LEVEL_STEP) {
            profile = profile.copy(level = profile.level + 1)
            credit(coins = config.levels[profile.level]?.coinsForLevelUp ?: 0)
        }
    }

    override fun config(): Single<Config> = Single.just(config)

    override fun verifyPurchase(request: VerifyPurchaseRequest): Single<Balance> = Single.fromCallable {
        requireGenuine(request.purchaseToken, request.productId)
        val extension = config.rentExtensions.values.firstOrNull { it.inAppId == request.productId }
        val grant = products[request.productId]
        require(extension != null || grant != null) { "${request.productId} is not for sale" }
        if (extension != null) rentExtensions += extension.name
        if (grant != null) credit(grant.cash, grant.coins)
        balance
    }

    /** The rent since the player was last seen is collected; what the hired hours could not keep is lost. */
    override fun welcomeRent(): Single<WelcomeBackRentModel> = Single.fromCallable {
        val now = System.currentTimeMillis()
        val hoursAway = (now - lastSeen) / 3_600_000L
        val kept = minOf(hoursAway, rentHours().toLong())
        lastSeen = now
        lastWelcomeRent = kept * rentPerHour
        lostCash += (hoursAway - kept) * rentPerHour
        credit(cash = lastWelcomeRent)
        WelcomeBackRentModel(lastWelcomeRent, lostCash, recoveryCost())
    }

    override fun fetchCashRecovery(): Single<CashRecoveryResponse> =
        Single.fromCallable { CashRecoveryResponse(lostCash, recoveryCost()) }

    override fun balanceObservable(): Observable<Balance> = Observable.fromCallable {
        val cost = checkNotNull(recoveryCost()) { "No lost cash to recover" }
        check(balance.coins >= cost) { "$cost coins needed, ${balance.coins} held" }
        credit(cash = lostCash, coins = -cost)
        lostCash = 0
        balance
    }

    override fun getRentExtensions(): Single<RentExtensions> = Single.fromCallable {
        RentExtensions(rentExtensions.toList(), config.rentExtensions.keys.firstOrNull { it !in rentExtensions })
    }

    override fun adToken(): Single<AdTokenResponse> =
        Single.fromCallable { AdTokenResponse(UUID.randomUUID().toString().also { adTokens += it }) }

    /** A watched ad doubles the rent last collected; each token pays once. */
    override fun claimAdToken(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse> = Single.fromCallable {
        val paid = adTokens.remove(request.token)
        if (paid) credit(cash = lastWelcomeRent)
        ClaimAdTokenResponse(paid)
    }

    override fun adsConfig(): Single<AdsConfigResponse> = Single.fromCallable { freeCoinsAds }

    override fun influenceConfig(): Single<AdsConfigResponse> = Single.fromCallable { freeInfluence }

    override fun claimFreeCoins(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse> = Single.fromCallable {
        ClaimAdTokenResponse(claim(freeCoinsAds, request.token)?.let { freeCoinsAds = it; credit(coins = it.reward ?: 0) } != null)
    }

    override fun claimFreeInfluence(request: ClaimAdTokenRequest): Single<ClaimAdTokenResponse> = Single.fromCallable {
        ClaimAdTokenResponse(claim(freeInfluence, request.token)?.let { freeInfluence = it; credit(influence = (it.reward ?: 0).toLong()) } != null)
    }

    /** A token pays once, while the day has rewards left: the day's config after it, or null. */
    private fun claim(today: AdsConfigResponse, token: String): AdsConfigResponse? =
        today.takeIf { it.leftToWatch > 0 && adTokens.remove(token) }?.let { it.copy(leftToWatch = it.leftToWatch - 1) }

    override fun specialOfferRewards(): Single<List<SpecialOffersConfigResponse>> = Single.fromCallable { specialOfferRewards.toList() }

    override fun specialOfferState(packId: String): Single<SpecialOffersStateResponse> =
        Single.fromCallable { SpecialOffersStateResponse(profile.name, null, boughtPacks[packId]) }

    /** A bundle of a pack not yet bought grants its rewards, and the pack counts as bought. */
    override fun verifyPromoPurchase(request: VerifyPromoPurchaseRequest): Single<Balance> = Single.fromCallable {
        requireGenuine(request.purchaseToken, request.productId)
        val pack = requireNotNull(request.additionalParams?.promoBundleUUID) { "No pack for ${request.productId}" }
        require(pack !in boughtPacks) { "Pack $pack is already bought" }
        val rewards = specialOfferRewards.firstOrNull { it.id == request.productId }?.rewards.orEmpty()
        credit(cash = rewards.sumOf { it.cash ?: 0L }, coins = rewards.sumOf { it.coin ?: 0 })
        rewards.forEach { reward ->
            reward.skillName?.let { raiseSkill(it, reward.levels ?: 0) }
            reward.allSkillsByLevels?.let { levels -> (config.skills.keys + skills.map { it.name }).distinct().forEach { raiseSkill(it, levels) } }
        }
        boughtPacks[pack] = Date()
        balance
    }

    /** Raises a skill by [levels], up to its config's most; one not yet held starts at level 0. */
    private fun raiseSkill(name: String, levels: Int) {
        val index = skills.indexOfFirst { it.name == name }
        val skill = skills.getOrNull(index) ?: Skill(name, impact = 0.0, nextLevelImpact = 0.0, impactType = "percent")
        val raised = skill.copy(level = minOf(skill.level + levels, config.skills[name]?.max ?: Int.MAX_VALUE))
        if (index >= 0) skills[index] = raised else skills += raised
    }

    /** Coins become cash at the rate of the player's level. */
    override fun refill(request: CashRefillRequest): Single<Balance> = Single.fromCallable {
        val cashPerCoin = config.levels[profile.level]?.refillCashPerCoin ?: 0L
        require(request.coins in 1..balance.coins) { "${request.coins} coins asked, ${balance.coins} held" }
        credit(cash = request.coins * cashPerCoin, coins = -request.coins)
        balance
    }

    /** Days of boosted rent at the price of the player's level. */
    override fun boostRent(request: RentBoostRequest): Single<Balance> = Single.fromCallable {
        val price = requireNotNull(config.rentBoost[profile.level]?.price?.get(request.duration)) { "No boost of ${request.duration} days" }
        require(balance.coins >= price) { "$price coins needed, ${balance.coins} held" }
        credit(coins = -price)
        rentBoostEnd = Date(maxOf(System.currentTimeMillis(), rentBoostEnd?.time ?: 0) + request.duration * 86_400_000L)
        balance
    }

    /** An upgrade on sale for a property the player owns, not yet bought, paid in coins. */
    override fun buyUpgrade(venueId: String, upgradeId: Int): Single<BuyUpgradeResponse> = Single.fromCallable {
        require(portfolio.any { it.venueId == venueId }) { "$venueId is not in the portfolio" }
        val upgrades = venueUpgrades[venueId].orEmpty().toMutableList()
        val index = upgrades.indexOfFirst { it.id == upgradeId }
        require(index >= 0) { "No upgrade $upgradeId for $venueId" }
        val upgrade = upgrades[index]
        require(!upgrade.isBought) { "Upgrade $upgradeId is already bought" }
        require(balance.coins >= upgrade.price) { "${upgrade.price} coins needed, ${balance.coins} held" }
        credit(coins = -upgrade.price)
        upgrades[index] = upgrade.copy(isBought = true)
        venueUpgrades[venueId] = upgrades
        BuyUpgradeResponse(balance, upgrades[index])
    }

    /** A property of the portfolio goes up a level at the cost of its next tier. */
    override fun levelUp(venueId: String): Single<LevelUpPropertyResponse> = Single.fromCallable {
        val index = portfolio.indexOfFirst { it.venueId == venueId }
        require(index >= 0) { "$venueId is not in the portfolio" }
        val next = requireNotNull(propertyDetails[venueId]?.levelUp?.finished) { "$venueId has no next level" }
        val cash = next.costInCash ?: 0
        val coins = next.costInCoin ?: 0
        require(balance.cash >= cash && balance.coins >= coins) { "$cash cash and $coins coins needed" }
        credit(cash = -cash, coins = -coins)
        val entry = portfolio[index]
        portfolio[index] = entry.copy(venueLevel = entry.venueLevel + 1)
        val time = config.venuesLeveling.levelingTimes.firstOrNull { it.level == next.tier }?.time
        LevelUpPropertyResponse(entry.venueLevel, entry.venueLevel + 1, Date().toInstant().toString(), time)
    }

    override fun venueOwnerships(venueIds: List<String>): Single<Map<String, VenueOwnershipWithLevelUp>> = Single.fromCallable {
        portfolio.filter { it.venueId in venueIds }.associate { entry ->
            entry.venueId to VenueOwnershipWithLevelUp(VenueOwnership(entry.shares, entry.shares),
                VenueOwnershipLevelUp(VenueOwnershipLevelUpFinished(entry.venueLevel)))
        }
    }

    /** An offer for shares the seller holds; its price and the coins it costs are taken when it is made. */
    override fun makeOffer(request: MakeOfferRequest): Single<PropertyOffer> = Single.fromCallable {
        val seller = requireNotNull(players[request.sellerId]) { "No player ${request.sellerId}" }
        val entry = holdings[request.sellerId]?.firstOrNull { it.venueId == request.venueId }
        require(entry != null && request.shares in 1..entry.shares) { "${seller.name} has no ${request.shares} shares of ${request.venueId}" }
        val cost = config.propertyOffersConfig.offerCostInCoins
        require(balance.cash >= request.offer.amount && balance.coins >= cost) { "${request.offer.amount} cash and $cost coins needed" }
        credit(cash = -request.offer.amount, coins = -cost)
        PropertyOffer(UUID.randomUUID().toString(), seller, me(), request.offer, false, Date(System.currentTimeMillis() + 2 * 86_400_000L),
            PropertyOffer.Property(entry.venue(), entry.shareValue, request.shares)).also { offers += it }
    }

    /** The level's thresholds are the level's number times [LEVEL_STEP] of property value. */
    override fun summary(): Single<Summary> = Single.fromCallable {
        Summary(balance, worth(portfolio), profile.level * LEVEL_STEP, (profile.level + 1) * LEVEL_STEP, profile.level, rentBoostEnd)
    }

    /** Shares sold to the bank at their value moved by the category's trend, less the bank's whole percent of tax, and gone from the portfolio. */
    override fun sellProperty(request: SellPropertyRequest): Single<SellPropertyResponse> = Single.fromCallable {
        val entry = takeShares(request.venueId, request.shares)
        val taxPercent = (config.portfolioConfig.sellToBankTax * 100).toInt()
        credit(cash = (request.shares * entry.shareValue * (1 + trendOf(entry.venue())) * (100 - taxPercent) / 100).toLong())
        SellPropertyResponse(balance)
    }

    /** Shares of a property go to the marketplace, once the player has reached its level. */
    override fun createAuction(request: CreateAuctionRequest): Single<Auction2> = Single.fromCallable {
        require(profile.level >= config.featureLocks.marketplace.unlockLevel) { "The marketplace is locked" }
        val entry = takeShares(request.venueId, request.shares)
        val duration = org.threeten.bp.Duration.parse(request.duration).toMillis()
        Auction2(UUID.randomUUID().toString(), request.venueId, "me", request.shares, entry.shareValue,
            Date(System.currentTimeMillis() + duration), entry.shareValue * request.shares / 2, entry.shareValue * request.shares * 2, emptyList())
            .also { auctions += it }
    }

    override fun all(): Single<List<Announcement>> = Single.fromCallable { announcements.sortedByDescending { it.published } }

    override fun trends(): Single<TrendsResponse> = Single.fromCallable { TrendsResponse(trend) }

    override fun cashPerInfluence(): Single<Long> = Single.fromCallable { cashPerInfluence }

    override fun invest(influence: Long): Single<Balance> = Single.fromCallable {
        require(influence in 1..balance.influence) { "$influence influence asked, ${balance.influence} held" }
        credit(cash = influence * cashPerInfluence, influence = -influence)
        balance
    }

    /** The first avatars are free; each one after them takes five more levels. */
    private fun avatarUnlockLevel(avatarId: String) =
        maxOf(1, (config.avatars.keys.indexOf(avatarId) - FREE_AVATARS + 1) * 5)

    override fun avatarRequirements(): Single<AvatarRequirementsBase> = Single.fromCallable {
        AvatarRequirementsBase(CombinedCoinRequirement(config.avatars.keys.associateWith { id ->
            val level = avatarUnlockLevel(id)
            AvatarRequirements("Reach level $level", profile.level >= level)
        }))
    }

    override fun changeAvatar(request: AvatarChangeRequest): Completable = Completable.fromAction {
        require(request.avatarId in config.avatars) { "No avatar ${request.avatarId}" }
        require(profile.level >= avatarUnlockLevel(request.avatarId)) { "Avatar ${request.avatarId} is locked" }
        profile = profile.copy(avatarId = request.avatarId, avatarUrl = config.avatars.getValue(request.avatarId).iconUrl)
    }

    /** The first change of name is free; each after it costs [NAME_CHANGE_COINS]. */
    override fun nameChangeCost(): Single<Int> = Single.fromCallable { if (nameChanges == 0) 0 else NAME_CHANGE_COINS }

    override fun changeNameAndCountry(name: String?, countryCode: String?): Completable = Completable.fromAction {
        if (name != null) {
            require(players.values.none { it.name.equals(name, ignoreCase = true) }) { "The name is taken" }
            val cost = if (nameChanges == 0) 0 else NAME_CHANGE_COINS
            require(balance.coins >= cost) { "$cost coins needed, ${balance.coins} held" }
            credit(coins = -cost)
            nameChanges++
        }
        profile = profile.copy(name = name ?: profile.name, countryCode = countryCode ?: profile.countryCode)
    }

    override fun isNameTaken(request: NameRequest): Single<Boolean> =
        Single.fromCallable { players.values.any { it.name.equals(request.name, ignoreCase = true) } }

    override fun updateProfile(request: PlayerProfileUpdateWithAvatar): Completable = Completable.fromAction {
        require(players.values.none { it.name.equals(request.nameRequest, ignoreCase = true) }) { "The name is taken" }
        require(request.avatarRequest in config.avatars) { "No avatar ${request.avatarRequest}" }
        profile = profile.copy(
            name = request.nameRequest, countryCode = request.playerLocation.countryCode,
            avatarId = request.avatarRequest, avatarUrl = config.avatars.getValue(request.avatarRequest).iconUrl
        )
    }

    override fun products(): Single<List<Product>> = Single.just(bankProducts)

    override fun skills(): Single<List<Skill>> = Single.fromCallable { skills.toList() }

    override fun agent(): Single<Agent> = Single.fromCallable { agent }

    override fun register(request: PushRegisterRequest): Completable = Completable.fromAction { pushTokens += request.token }

    /** Venues lie around the first place asked about; those within [NEAR_METRES] of a place are near it. */
    override fun venuesNear(location: Location): Single<List<Venue2>> = Single.fromCallable {
        if (venues.isEmpty()) placeVenues(location)
        venues.filter { metresBetween(location, it.location) <= NEAR_METRES }
    }

    /** One venue of each name, further out each time round the place, in the config's categories. */
    private fun placeVenues(around: Location) {
        val categories = config.categories.keys.toList()
        VENUE_NAMES.forEachIndexed { index, name ->
            val angle = 2 * Math.PI * index / VENUE_NAMES.size
            val metres = 150.0 * (index + 1)
            val location = Location(around.latitude + metres * cos(angle) / METRES_PER_DEGREE,
                around.longitude + metres * sin(angle) / (METRES_PER_DEGREE * cos(Math.toRadians(around.latitude))))
            venues += Venue2("venue-${index + 1}", name, Address(null, null), location, false, null,
                Venue2Category(categories[index % categories.size], index % 3 + 1))
        }
    }

    private fun metresBetween(from: Location, to: Location) =
        FloatArray(1).also { android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, it) }[0]

    /** Every player's properties: the player's own and the others'. */
    private fun allHoldings() = portfolio + holdings.values.flatten()

    private fun venue(venueId: String): Venue2 = requireNotNull(
        venues.firstOrNull { it.id == venueId } ?: allHoldings().firstOrNull { it.venueId == venueId }?.venue()
    ) { "No venue $venueId" }

    /** A share costs [SHARE_CASH] a valuation level, moved by its category's trend; in coins, a hundredth of that. */
    private fun sharePrice(venue: Venue2): Price {
        val regular = SHARE_CASH * venue.valuationLevel
        val cash = (regular * (1 + trendOf(venue))).toLong()
        return Price(cash, regular, maxOf(1, (cash / 100).toInt()), 0.0)
    }

    private fun trendOf(venue: Venue2) = trend.takeIf { it.isVenueTrend(venue) }?.trend ?: 0.0

    override fun venueDetails(venueId: String): Single<VenueDetails> = Single.fromCallable { VenueDetails(sharePrice(venue(venueId))) }

    /** Free shares of a venue, paid at its share price in cash and coins, join the portfolio. */
    override fun buyVenue(request: BuyVenueRequest): Single<BuyVenueResult> = Single.fromCallable {
        val venue = venue(request.venueId)
        val shares = request.sharesForCash + request.sharesForCoins
        val free = config.buyProperty.numberOfShares - allHoldings().filter { it.venueId == venue.id }.sumOf { it.shares }
        require(shares in 1..free) { "$shares shares asked, $free free" }
        val price = sharePrice(venue)
        val cash = request.sharesForCash * price.cash
        val coins = request.sharesForCoins * price.coinsPerShare
        require(balance.cash >= cash && balance.coins >= coins) { "$cash cash and $coins coins needed" }
        credit(cash = -cash, coins = -coins)
        val index = portfolio.indexOfFirst { it.venueId == venue.id }
        if (index >= 0) portfolio[index] = portfolio[index].let { it.copy(shares = it.shares + shares) }
        else portfolio += PortfolioEntry(venue, shares, price.cash, Purchase(Date()), null)
        levelUpIfDue()
        BuyVenueResult(balance)
    }

    /** Takes [shares] of a venue out of the portfolio, the entry going when none are left; the entry as it was. */
    private fun takeShares(venueId: String, shares: Int): PortfolioEntry {
        val index = portfolio.indexOfFirst { it.venueId == venueId }
        require(index >= 0 && shares in 1..portfolio[index].shares) { "No $shares shares of $venueId" }
        val entry = portfolio[index]
        if (shares == entry.shares) portfolio.removeAt(index) else portfolio[index] = entry.copy(shares = entry.shares - shares)
        return entry
    }

    override fun portfolio(): Single<List<PortfolioEntry>> = Single.fromCallable { portfolio.toList() }

    /** A player's properties; an id that is no other player's is the player's own. */
    private fun holdingsOf(playerId: String): List<PortfolioEntry> =
        if (playerId in players) holdings[playerId].orEmpty().toList() else portfolio.toList()

    override fun portfolio(playerId: String): Single<List<PortfolioEntry>> = Single.fromCallable { holdingsOf(playerId) }

    /** Another player's profile: their level, and an empire worth what they hold. */
    override fun profile(playerId: String): Single<PlayerProfile> = Single.fromCallable {
        val player = requireNotNull(players[playerId]) { "No player $playerId" }
        PlayerProfile(player.photoUrl ?: "", player.avatarUrl, null, player.name, null, player.level ?: 1,
            worth(holdingsOf(playerId)), 0, 0, 0, isGuest = false, expirationDate = null)
    }

    /** Each property held counts towards its category's collection, for [COLLECTION_BONUS]% more rent. */
    private fun collectionsOf(entries: List<PortfolioEntry>) =
        entries.groupBy { config.categories[it.venue().categoryId]?.collectionId }.mapNotNull { (id, held) ->
            id?.let { PropertyCollection(it, held.size, held.size * COLLECTION_BONUS, held.size + 1) }
        }

    override fun ownCollections(): Single<List<PropertyCollection>> = Single.fromCallable { collectionsOf(portfolio) }

    override fun collections(playerId: String): Single<List<PropertyCollection>> = Single.fromCallable { collectionsOf(holdingsOf(playerId)) }

    override fun cases(): Single<List<CaseDetail>> = Single.fromCallable { cases.toList() }

    /** A case opens once, from within [CASE_REACH_METRES] of it, to coins and cash by its rarity. */
    override fun fetchChest(location: String, id: String): Single<ChestReward> = Single.fromCallable {
        val case = requireNotNull(cases.firstOrNull { it.id == id }) { "No case $id" }
        val (latitude, longitude) = location.split(",").map { it.toDouble() }
        val distance = metresBetween(Location(latitude, longitude), Location(case.latitude, case.longitude))
        require(distance <= CASE_REACH_METRES) { "The case is ${distance.toInt()} m away" }
        cases.remove(case)
        val coins = 5 shl case.rarity.ordinal
        val cash = 1_000L * (case.rarity.ordinal + 1)
        credit(cash = cash, coins = coins)
        ChestReward(id, listOf(RewardDetail("coins", coins), RewardDetail("cash", cash.toInt())))
    }

    /** Each achievement counts the properties held; its three tiers are its levels. */
    override fun achievements(playerId: String): Single<AchievementsResponse> = Single.fromCallable {
        val held = holdingsOf(playerId).size
        val list = config.achievements.values.map { tiers ->
            val goals = listOf(tiers.tier1, tiers.tier2, tiers.tier3)
            val level = goals.count { held >= it }
            Achievement(tiers.id, level, level == goals.size, if (level == 0) 0 else goals[level - 1].toInt(),
                goals[minOf(level, goals.size - 1)].toInt(), held)
        }
        AchievementsResponse(list.count { it.completed }, list.size, list.sumOf { it.level }, list.size * 3, list)
    }

    override fun auctions(): Single<List<Auction2>> = Single.fromCallable { auctions.toList() }

    /**
     * A bid of another player's auction that the player's cash covers, within the auction's least and
     * most and above the current winner's, is recorded; the least the next bid may be moves above it.
     */
    override fun bid(auctionId: String, request: BidRequest): Single<BidHistory> = Single.fromCallable {
        val index = auctions.indexOfFirst { it.id == auctionId }
        require(index >= 0) { "No auction $auctionId" }
        val auction = auctions[index]
        require(auction.playerId != "me") { "The auction is the player's own" }
        require(request.amount <= balance.cash) { "${request.amount} cash needed, ${balance.cash} held" }
        require(request.amount in auction.minimumBid..auction.maximumBid && request.amount > (bids[auctionId]?.firstOrNull()?.amount ?: 0)) {
            "A bid of ${request.amount} is not above the current one"
        }
        val history = bids.getOrPut(auctionId) { mutableListOf() }
        history.add(0, BidEntry(UUID.randomUUID().toString(), request.amount, "me"))
        auctions[index] = auction.copy(bidders = auction.bidders + "me", minimumBid = request.amount + maxOf(1, request.amount / 10))
        BidHistory(history.first(), history.drop(1))
    }

    /** The player ranks by empire value among the players the server knows. */
    override fun leaderboard(type: String): Single<Leaderboard> = Single.fromCallable {
        val me = me()
        val scores = (players.values.map { it to worth(holdingsOf(it.id)) } + (me to worth(portfolio))).sortedByDescending { it.second }
        val ranking = scores.mapIndexed { index, (player, score) -> RankingItem(index + 1, score, player) }
        Leaderboard(ranking, ranking.first { it.player === me }, Date(System.currentTimeMillis() + 86_400_000L))
    }

    /**
     * A link of one of the campaigns gives the player its rewards once; a link of a known player
     * rewards the new player once; any other link is refused.
     */
    override fun openLink(request: ReferralRequest): Single<OpenLinkModel> = Single.fromCallable {
        request.params["campaignId"]?.let { id ->
            val rewards = requireNotNull(campaigns[id]) { "Unknown campaign $id" }
            check(rewardedCampaigns.add(id)) { "This campaign was already used" }
            rewards.forEach { if (it.type == "coins") credit(coins = it.amount.toInt()) else credit(cash = it.amount) }
            return@fromCallable OpenLinkModel(rewards, id, null)
        }
        val referrerId = request.params["referrerId"]
        val referrer = requireNotNull(players[referrerId]) { "Unknown invitation link" }
        check(rewardedReferrals.add(referrer.id)) { "This invitation was already used" }
        credit(coins = REFERRAL_COINS)
        OpenLinkModel(listOf(RewardRequestModel("coins", REFERRAL_COINS.toLong(), null)), "referral", referrer)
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

    private companion object {
        const val BASE_RENT_HOURS = 4
        const val FREE_AVATARS = 3
        const val REFERRAL_COINS = 25
        const val LEVEL_STEP = 100_000L
        const val NAME_CHANGE_COINS = 10
        const val COLLECTION_BONUS = 5
        const val CASE_REACH_METRES = 100f
        const val NEAR_METRES = 1_000f
        const val METRES_PER_DEGREE = 111_320.0
        const val SHARE_CASH = 1_000L
        val VENUE_NAMES = listOf("Corner Bakery", "Town Hall Café", "River Mill", "Book Shop", "Corner Garage")
    }
}
