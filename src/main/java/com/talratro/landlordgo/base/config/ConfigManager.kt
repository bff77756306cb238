package com.talratro.landlordgo.base.config

import com.talratro.landlordgo.base.model.config.Config
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The game's configuration, loaded from the server once and then kept.
 */
@Singleton
class ConfigManager @Inject constructor(private val service: ConfigService) {

    private val config: Single<Config> = service.config().cache()

    fun getConfig(): Single<Config> = config
}
