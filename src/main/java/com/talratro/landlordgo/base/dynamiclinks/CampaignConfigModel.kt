package com.talratro.landlordgo.base.dynamiclinks

import androidx.annotation.Keep

import h.i.a.g_2

@g_2(generateAdapter = true)
@Keep
class CampaignConfigModel(val campaigns: Map<String, String>)
