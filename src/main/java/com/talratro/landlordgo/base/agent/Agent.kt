/*
 * Models an agent's position and a trip with origin, destination and dates. Travel state depends
 * only on destination and arrival date, compared with the shared Clock.
 */
package com.talratro.landlordgo.base.agent

import androidx.annotation.Keep
import com.talratro.landlordgo.base.model.config.AgentConfig
import com.talratro.landlordgo.base.time.Clock
import com.talratro.landlordgo.base.venue.Location
import java.io.Serializable
import java.util.Date
import kotlin.math.round

@Keep
data class Agent(
    val origin: Location? = null,
    val destination: Location? = null,
    val location: Location? = null,
    val currentLocation: Location? = null,
    val departureDate: Date? = null,
    val arrivalDate: Date? = null,
    val shorterBy: String? = null,
) : Serializable {


    /**
     * Only a set destination counts here; origin and dates are not checked.
     */
    fun isTravelling() = destination != null

    // A travelling agent has arrived when its arrival date is unknown or already past.
    fun finishedTravelling() = (isTravelling() && arrivalDate?.time?.let { it < Clock.now() } != false)

    companion object {
        fun travelTime(distance: Int, config: AgentConfig) =
            if (config.speed > 0)
                // kotlin.math.round sends halves to the even neighbour, so distance 25 at speed 10
                // gives 2.5, then 2. Speed of zero or below returns 0.
                round(distance.toDouble() / config.speed).toLong()
            else 0L
    }
}
