/*
 * Data value carrying one name, kept from shrinking by @Keep.
 */
package com.talratro.landlordgo.base.avatar

import androidx.annotation.Keep

@Keep
data class NameChangeRequest(val name: String)
