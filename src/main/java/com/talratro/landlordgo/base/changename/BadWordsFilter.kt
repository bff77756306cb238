package com.talratro.landlordgo.base.changename

import android.content.Context
import com.talratro.landlordgo.base.R
import javax.inject.Inject

/** The words a player's name may not hold (the array bad_words), in any case. */
class BadWordsFilter @Inject constructor(context: Context) {

    private val words = context.resources.getStringArray(R.array.bad_words).map { it.lowercase() }

    fun contains(name: String): Boolean = name.lowercase().let { lower -> words.any { it in lower } }
}
