package com.talratro.landlordgo.forceupdate

import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.model.config.Config
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Whether this build is too old for the server: the server's minimal feature-set version is
 * beyond what the app supports.
 */
class UpdateManager @Inject constructor(private val configManager: ConfigManager) {
    fun forceUpdateRequired(): Observable<Boolean> = configManager.getConfig()
        .map { it.supportedVersion.minimalVersion > Config.MAXIMUM_SUPPORTED_VERSION }
        .toObservable()
}
