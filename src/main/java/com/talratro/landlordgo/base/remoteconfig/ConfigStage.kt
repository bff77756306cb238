package com.talratro.landlordgo.base.remoteconfig

/**
 * How a new player starts: straight into the game (NONE), or through the tutorial.
 */
enum class ConfigStage { NONE, TUTORIAL }
