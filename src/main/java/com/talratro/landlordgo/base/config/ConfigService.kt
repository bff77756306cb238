package com.talratro.landlordgo.base.config

import com.talratro.landlordgo.base.model.config.Config
import io.reactivex.Single

/**
 * The game server's configuration call.
 */
interface ConfigService {
    fun config(): Single<Config>
}
