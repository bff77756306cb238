package com.talratro.landlordgo.base.dynamiclinks

import androidx.annotation.Keep

import h.i.a.e_2

@Keep
data class ReferralRequest(
    @e_2(name = "linkPayload") val params: Map<String, String>
)
