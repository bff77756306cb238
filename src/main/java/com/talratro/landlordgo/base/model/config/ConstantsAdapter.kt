/*
 * Wraps one ConstantsConfig read from a JSON key named key, visible only inside this module.
 */
package com.talratro.landlordgo.base.model.config

import androidx.annotation.Keep

@Keep
data class ConstantsAdapter(internal val key: ConstantsConfig)
