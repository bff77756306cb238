/*
 * Country code and name; the empty companion lets extensions attach to Country itself.
 */
package com.talratro.landlordgo.base.model

import androidx.annotation.Keep

@Keep
data class Country(val code: String, val name: String) {

    companion object
}
