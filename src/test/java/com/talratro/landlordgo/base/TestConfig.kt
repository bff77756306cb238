package com.talratro.landlordgo.base

import com.talratro.landlordgo.base.model.config.*

/** A game config with the given agents and levels, and one of everything else. */
fun config(
    agents: List<AgentConfig>,
    levels: List<LevelConfig>,
    features: FeatureLockExtraKeyAdapter = FeatureLockExtraKeyAdapter()
) = Config(
    AchievementsAdapter(emptyList()), PlayerActivitiesAdapter(emptyList()), AgentConfigAdapter(agents),
    AvatarAdapter(emptyList()), RentBoostAdapter(listOf(RentBoostConfig(2, 10, 20, 30, 40, 50, 60, 70))),
    VenueCategoriesAdapter(emptyList()), VenueCollectionsAdapter(emptyList()), features,
    LevelConfigAdapter(levels), MarketplaceConfig(emptyList(), emptyList()), PropertyOffersConfig(1, 2, 1.5f, 0.5f),
    PropertyUpgradesExtraKeyAdapter(emptyList()), SkillsExtraKeyAdapter(emptyList()),
    ConstantsAdapter(ConstantsConfig("https://assets")), BackEndVersion(4), BuyProperty(10),
    VenuesLeveling(1f, emptyList()), RentExtensionsAdapter(listOf(ExtensionConfig("week", 168, "ext.week"))),
    PortfolioConfig(0.1, 0.05)
)
