/*
 * Display form of a support entry, whose transient click handler receives the clicked item itself.
 */
package com.talratro.landlordgo.base.support

import androidx.annotation.Keep
import kotlin.jvm.Transient

@Keep
data class SupportItemViewModel (
    val visibleStatus: Boolean?,
    val title: String?,
    val description: String?,
    val tag: String?,
    @Transient
    val clickHandler: (SupportItemViewModel) -> Unit = {}

)
