package com.talratro.landlordgo.base.events

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The player's game events; the welcome-back screen holds it but reads nothing from it yet.
 */
@Singleton
class EventsRepository @Inject constructor()
