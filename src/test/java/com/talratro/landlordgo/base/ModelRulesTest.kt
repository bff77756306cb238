/*
 * Plain unit tests, without Robolectric, for rules in the game's model classes. They cover lookups
 * on a config built by config(), agent travel time and arrival, when the rate-us prompt may show,
 * trend text, and which level a venue level-up reports.
 */
package com.talratro.landlordgo.base

import com.talratro.landlordgo.base.agent.Agent
import com.talratro.landlordgo.base.model.LevelUp
import com.talratro.landlordgo.base.model.LevelUpFinished
import com.talratro.landlordgo.base.model.LevelUpInProgress
import com.talratro.landlordgo.base.model.config.AgentConfig
import com.talratro.landlordgo.base.model.config.LevelConfig
import com.talratro.landlordgo.base.portfolio.VenueOwnershipLevelUp
import com.talratro.landlordgo.base.portfolio.VenueOwnershipLevelUpInProgress
import com.talratro.landlordgo.base.rateus.RateUsConfig
import com.talratro.landlordgo.base.trend.Trend
import com.talratro.landlordgo.base.venue.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class ModelRulesTest {

    @Test
    fun configLooksUpByKeyNotPosition() {
        // Agents and levels are deliberately out of order. The agent config is the first entry,
        // and levels are found by their level number rather than their list index. Unlisted
        // features fall back to a marketplace unlock level of 999.
        val config = config(
            listOf(AgentConfig(12, 1, 100), AgentConfig(99, 1, 100)),
            listOf(LevelConfig(5, 50, 1000, listOf("b")), LevelConfig(2, 20, 500, listOf("a")))
        )
        assertEquals(12, config.agentConfig.speed)
        assertEquals(20, config.levels[2]?.coinsForLevelUp)
        assertNull(config.levels[3])
        assertEquals(30, config.rentBoost[2]?.price?.get(3))
        assertEquals("ext.week", config.rentExtensions["week"]?.inAppId)
        assertEquals(999, config.featureLocks.marketplace.unlockLevel)
    }

    /**
     * With no agent entries there is no default: reading agentConfig throws.
     */
    @Test(expected = NoSuchElementException::class)
    fun configWithoutAgentHasNoAgentConfig() {
        config(emptyList(), emptyList()).agentConfig
    }

    @Test
    fun agentTravelTimeRoundsHalvesToEvenAndGuardsZeroSpeed() {
        // Distance divided by speed is rounded half to even: 25/10 = 2.5 gives 2 and 35/10 = 3.5
        // gives 4. A speed of 0 gives 0 instead of dividing by zero.
        assertEquals(2L, Agent.travelTime(25, AgentConfig(10, 0, 0)))
        assertEquals(4L, Agent.travelTime(35, AgentConfig(10, 0, 0)))
        assertEquals(0L, Agent.travelTime(35, AgentConfig(0, 0, 0)))
    }

    @Test
    fun agentHasFinishedOnlyOnceArrived() {
        val there = Location(1.0, 2.0)
        // No destination counts as not finished. A destination with no arrival date counts as
        // finished. Otherwise the arrival date must already be past.
        assertFalse(Agent().finishedTravelling())
        assertFalse(Agent(destination = there, arrivalDate = Date(System.currentTimeMillis() + 60_000)).finishedTravelling())
        assertTrue(Agent(destination = there, arrivalDate = Date(System.currentTimeMillis() - 60_000)).finishedTravelling())
        assertTrue(Agent(destination = there).finishedTravelling())
    }

    @Test
    fun rateUsShowsOnFirstCrossingAndEachNewPeriodUntilTheLast() {
        // With a start at level 5 and a period of 3, moving up to 5 or 8 allows the prompt; moving
        // up to 4, 7 or 12 does not.
        val rateUs = RateUsConfig(initialLevel = 5, repeatPeriod = 3, repeatCount = 2)
        assertFalse(rateUs.canShowRateUs(4, 3))
        assertTrue(rateUs.canShowRateUs(5, 4))
        assertFalse(rateUs.canShowRateUs(7, 6))
        assertTrue(rateUs.canShowRateUs(8, 7))
        assertFalse(rateUs.canShowRateUs(12, 11))
    }

    @Test
    fun trendTextSignsTheTruncatedPercentage() {
        // The percentage is truncated toward zero and signed: 0.057 gives "+5%", -0.05 gives
        // "-5%", and -0.009 gives "0%" with no sign.
        assertEquals("+5%", Trend("c", Date(), 0.057).trendText())
        assertEquals("-5%", Trend("c", Date(), -0.05).trendText())
        assertEquals("0%", Trend("c", Date(), -0.009).trendText())
    }

    @Test
    fun levelIsTheFinishedTierElseTheLevelBeingLeftElseOne() {
        // A finished level-up reports its own level (3) even when one is in progress. With neither
        // it reports 1. With only one in progress it reports the level being left (2 on the way to
        // 3).
        assertEquals(3, LevelUp(LevelUpFinished(3, null, null, null), LevelUpInProgress(1, 2, Date(), 0, 0)).getVenueLevel())
        assertEquals(1, LevelUp(null, null).getVenueLevel())
        assertEquals(2, VenueOwnershipLevelUp(inProgress = VenueOwnershipLevelUpInProgress(2, 3, Date())).venueLevel)
    }
}
