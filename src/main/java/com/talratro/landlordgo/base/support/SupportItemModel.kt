/*
 * Support entry with all-nullable fields, parsed through a Moshi-generated adapter; create turns
 * such data into a SupportItemViewModel.
 */
package com.talratro.landlordgo.base.support

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class SupportItemModel(
    val visibleStatus: Boolean?,
    val fieldId: Long?,
    val title: String?,
    val description: String?,
    val tag: String?
) {
    /**
     * Uses only its arguments, never this instance's own fields; fieldId is dropped, and the click
     * handler defaults to a no-op.
     */
    fun create(
        visibleStatus: Boolean?,
        title: String?,
        description: String?,
        tag: String?,
        clickHandler: (SupportItemViewModel) -> Unit = {}
    ) = SupportItemViewModel(visibleStatus, title, description, tag, clickHandler)
}
