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

    private var loaded: Config? = null

    private val config: Single<Config> = service.config().doOnSuccess { loaded = it }.cache()

    fun getConfig(): Single<Config> = config

    /** The name of a venue category, once the configuration has loaded. */
    fun categoryName(categoryId: String): String? = loaded?.categories?.get(categoryId)?.nameId

    /** The colour ("#RRGGBB") of a venue category's collection, once the configuration has loaded. */
    fun categoryColor(categoryId: String): String? =
        loaded?.let { config -> config.categories[categoryId]?.let { config.collections[it.collectionId]?.colorString } }
}
