/*
 * Wraps a FeatureLockCollection in its internal feature property. The default builds all eight
 * locks with unlock level 999 and the other FeatureLock defaults, so an instance made without
 * arguments has every feature at that level.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class FeatureLockExtraKeyAdapter(
    internal val feature: FeatureLockCollection = FeatureLockCollection(
        boost = FeatureLock(unlockLevel = 999),
        marketplace = FeatureLock(unlockLevel = 999),
        offers = FeatureLock(unlockLevel = 999),
        skillInnovator = FeatureLock(unlockLevel = 999),
        skillAuctioneer = FeatureLock(unlockLevel = 999),
        skillLandlord = FeatureLock(unlockLevel = 999),
        skillAccountant = FeatureLock(unlockLevel = 999),
        skillSpeculator = FeatureLock(unlockLevel = 999)
    )
)
