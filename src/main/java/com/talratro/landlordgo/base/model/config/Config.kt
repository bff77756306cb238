package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.talratro.landlordgo.base.avatar.AvatarConfig
import com.talratro.landlordgo.base.model.venue.VenueCategory

import h.i.a.e_2

@Keep
data class Config(
    @e_2(name = "achievements")
    private val achievementsAdapter: AchievementsAdapter,
    @e_2(name = "activity")
    private val playerActivitiesAdapter: PlayerActivitiesAdapter,
    @e_2(name = "agent")
    val agentConfigAdapter: AgentConfigAdapter,
    @e_2(name = "avatars")
    private val avatarAdapter: AvatarAdapter,
    @e_2(name = "boost")
    private val rentBoostAdapter: RentBoostAdapter,
    @e_2(name = "categories")
    private val categoriesAdapter: VenueCategoriesAdapter,
    @e_2(name = "collections_v2")
    private val collectionsAdapter: VenueCollectionsAdapter,
    @e_2(name = "feature_lock")
    private val featuresAdapter: FeatureLockExtraKeyAdapter = FeatureLockExtraKeyAdapter(),
    @e_2(name = "level")
    private val levelAdapter: LevelConfigAdapter,
    @e_2(name = "marketplace")
    val marketplaceConfig: MarketplaceConfig,
    @e_2(name = "property_offers")
    val propertyOffersConfig: PropertyOffersConfig,
    @e_2(name = "upgrades")
    private val propertyUpgradesAdapter: PropertyUpgradesExtraKeyAdapter,
    @e_2(name = "skills")
    private val skillsAdapter: SkillsExtraKeyAdapter,
    @e_2(name = "constants")
    private val constantsAdapter: ConstantsAdapter,
    @e_2(name = "feature_set_version")
    val supportedVersion: BackEndVersion,
    @e_2(name = "buy_property")
    val buyProperty: BuyProperty,
    @e_2(name = "venues_leveling")
    val venuesLeveling: VenuesLeveling,
    @e_2(name = "rent_extensions")
    val rentExtensionsAdapter: RentExtensionsAdapter,
    @e_2(name = "portfolio")
    val portfolioConfig: PortfolioConfig
) {

  // Each map is built once, on first read, and then reused. If two entries share a key,
  // associateBy keeps the last one, so earlier duplicates silently disappear.
  val achievements: Map<String, AchievementConfig> by lazy {
    achievementsAdapter.id.associateBy { it.id }
  }

  val activities: Map<String, PlayerActivityConfig> by lazy {
    playerActivitiesAdapter.id.associateBy { it.type }
  }

  val agentConfig: AgentConfig by lazy {
    // Throws NoSuchElementException when the agent list is empty, and any entries after the first
    // are ignored.
    agentConfigAdapter.id.first()
  }

  val avatars: Map<String, AvatarConfig> by lazy {
    avatarAdapter.id.associateBy { it.id }
  }

  val categories: Map<String, VenueCategory> by lazy {
    categoriesAdapter.id.associateBy { it.id }
  }

  val collections: Map<String, PropertyCollectionConfig> by lazy {
    collectionsAdapter.id.associateBy { it.nameId }
  }

  // Unlike the lazy maps, this is read from the adapter on every access.
  val constants: ConstantsConfig
    get() = constantsAdapter.key

  // Keyed by level number rather than list position, so gaps or unsorted levels still resolve, and
  // a missing level gives null.
  val levels: Map<Int, LevelConfig> by lazy {
    levelAdapter.id.associateBy { it.level }
  }

  val propertyUpgrades: Map<Int, PropertyUpgradeConfig> by lazy {
    propertyUpgradesAdapter.id.associateBy { it.id }
  }

  val rentBoost: Map<Int, RentBoostConfig> by lazy {
    rentBoostAdapter.id.associateBy { it.level }
  }

  val rentExtensions: Map<String, ExtensionConfig> by lazy {
    rentExtensionsAdapter.id.associateBy { it.name }
  }

  val featureLocks: FeatureLockCollection
    get() = featuresAdapter.feature

  val skills: Map<String, SkillConfig> by lazy {
    skillsAdapter.skills.associateBy { it.name }
  }

  companion object {
    const val MAXIMUM_SUPPORTED_VERSION = 4
  }
}
