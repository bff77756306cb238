/*
 * Tracks whether a rewarded ad is showing; AdsManager sets it.
 */
package com.talratro.landlordgo.base.ads

enum class AdState { IDLE, AD_STARTED }
