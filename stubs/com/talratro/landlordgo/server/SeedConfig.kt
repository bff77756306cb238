// Part of the game-server stand-in: the game configuration it serves, as its own data.
package com.talratro.landlordgo.server

import com.talratro.landlordgo.base.avatar.AvatarConfig
import com.talratro.landlordgo.base.model.config.*
import com.talratro.landlordgo.base.model.venue.VenueCategory

/**
 * Each create call builds a new Config from fixed literals: one achievement, six avatars, ten
 * levels and rent boosts, two collections, two rent extensions, and the marketplace unlocking at
 * level 3.
 */
object SeedConfig {
    fun create() = Config(
        AchievementsAdapter(listOf(AchievementConfig("landlord", "achievement_landlord", "achievement_landlord_text", "https://assets.invalid/achievements/landlord.webp", 1, 5, 10))), PlayerActivitiesAdapter(emptyList()),
        AgentConfigAdapter(listOf(AgentConfig(speed = 50, reduceTime = 60, inactiveRadius = 200))),
        AvatarAdapter((1..6).map { AvatarConfig("avatar_$it", "https://assets.invalid/avatars/$it.webp") }),
        RentBoostAdapter((1..10).map { RentBoostConfig(it, 5, 9, 13, 16, 19, 22, 25) }),
        VenueCategoriesAdapter(listOf(VenueCategory("c1", "old_town", "mills"))), VenueCollectionsAdapter(listOf(
            PropertyCollectionConfig("city_centre", "https://assets.invalid/collections/city_centre.webp", "#FF7043"),
            PropertyCollectionConfig("old_town", "https://assets.invalid/collections/old_town.webp", "#42A5F5")
        )), FeatureLockExtraKeyAdapter(FeatureLockExtraKeyAdapter().feature.copy(marketplace = FeatureLock(unlockLevel = 3))),
        LevelConfigAdapter((1..10).map { LevelConfig(it, it * 10, 500L * it, emptyList()) }),
        MarketplaceConfig(emptyList(), emptyList()), PropertyOffersConfig(2, 1, 2f, 0.5f),
        PropertyUpgradesExtraKeyAdapter(emptyList()), SkillsExtraKeyAdapter(emptyList()),
        ConstantsAdapter(ConstantsConfig("https://assets.invalid/")), BackEndVersion(1), BuyProperty(10),
        VenuesLeveling(1.5f, emptyList()),
        RentExtensionsAdapter(listOf(
            ExtensionConfig("assistant", 8, "rent_extension_assistant"),
            ExtensionConfig("manager", 24, "rent_extension_manager")
        )),
        PortfolioConfig(0.1, 0.05)
    )
}
