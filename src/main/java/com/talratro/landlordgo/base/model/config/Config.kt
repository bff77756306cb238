/*
 * Holds the game configuration parsed by Moshi, with each JSON section mapped through its @Json
 * name into a wrapper object. Most sections are turned into lookup maps keyed by one field of
 * their entries. Each map is built from its wrapper's list only on first access and then cached.
 * Constants and feature locks are read straight from their wrappers each time.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

import com.talratro.landlordgo.base.avatar.AvatarConfig
import com.talratro.landlordgo.base.model.venue.VenueCategory

import com.squareup.moshi.Json

@Keep
data class Config(
    @Json(name = "achievements")
    private val achievementsAdapter: AchievementsAdapter,
    @Json(name = "activity")
    private val playerActivitiesAdapter: PlayerActivitiesAdapter,
    @Json(name = "agent")
    val agentConfigAdapter: AgentConfigAdapter,
    @Json(name = "avatars")
    private val avatarAdapter: AvatarAdapter,
    @Json(name = "boost")
    private val rentBoostAdapter: RentBoostAdapter,
    @Json(name = "categories")
    private val categoriesAdapter: VenueCategoriesAdapter,
    @Json(name = "collections_v2")
    private val collectionsAdapter: VenueCollectionsAdapter,
    @Json(name = "feature_lock")
    private val featuresAdapter: FeatureLockExtraKeyAdapter = FeatureLockExtraKeyAdapter(),
    @Json(name = "level")
    private val levelAdapter: LevelConfigAdapter,
    @Json(name = "marketplace")
    val marketplaceConfig: MarketplaceConfig,
    @Json(name = "property_offers")
    val propertyOffersConfig: PropertyOffersConfig,
    @Json(name = "upgrades")
    private val propertyUpgradesAdapter: PropertyUpgradesExtraKeyAdapter,
    @Json(name = "skills")
    private val skillsAdapter: SkillsExtraKeyAdapter,
    @Json(name = "constants")
    private val constantsAdapter: ConstantsAdapter,
    @Json(name = "feature_set_version")
    val supportedVersion: BackEndVersion,
    @Json(name = "buy_property")
    val buyProperty: BuyProperty,
    @Json(name = "venues_leveling")
    val venuesLeveling: VenuesLeveling,
    @Json(name = "rent_extensions")
    val rentExtensionsAdapter: RentExtensionsAdapter,
    @Json(name = "portfolio")
    val portfolioConfig: PortfolioConfig
) {

  // associateBy keeps the last entry for a repeated key, so two achievements with id "a" leave
  // only the later one in the map.
  val achievements: Map<String, AchievementConfig> by lazy {
    achievementsAdapter.id.associateBy { it.id }
  }

  val activities: Map<String, PlayerActivityConfig> by lazy {
    playerActivitiesAdapter.id.associateBy { it.type }
  }

  // first() throws if the agent list is empty, and the error appears on first read of agentConfig,
  // not during parsing.
  val agentConfig: AgentConfig by lazy {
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

  // A plain getter, not lazy, so each read goes back to the wrapper's key value.
  val constants: ConstantsConfig
    get() = constantsAdapter.key

  // Keyed by the numeric level, so levels[3] finds the entry whose level is 3, whatever its
  // position in the list.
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

  // featuresAdapter has a default FeatureLockExtraKeyAdapter(), so this getter still has an object
  // to read when that constructor argument is left out.
  val featureLocks: FeatureLockCollection
    get() = featuresAdapter.feature

  // Unlike the other maps, this one reads the wrapper's skills list rather than id.
  val skills: Map<String, SkillConfig> by lazy {
    skillsAdapter.skills.associateBy { it.name }
  }

  companion object {
    const val MAXIMUM_SUPPORTED_VERSION = 4
  }
}
