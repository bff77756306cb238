package com.talratro.landlordgo.base.bank

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The store product that a bank product or a rent extension is sold as.
 */
@Keep
data class InAppId(val sku: String) : Serializable
