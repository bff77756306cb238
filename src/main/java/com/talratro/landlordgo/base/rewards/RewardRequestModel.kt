package com.talratro.landlordgo.base.rewards

import androidx.annotation.Keep
import h.i.a.e_2

@Keep
data class RewardRequestModel(@e_2(name = "reward") val type: String, val amount: Long, val skillName: String?)
