/*
 * Model holding campaigns as a string-to-string map, parsed by a Moshi-generated adapter.
 */
package com.talratro.landlordgo.base.dynamiclinks

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class CampaignConfigModel(val campaigns: Map<String, String>)
