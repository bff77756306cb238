package com.talratro.landlordgo.base.text

import android.text.Editable
import android.text.TextWatcher

/** Calls [onChanged] after each change of a name being typed. */
class NameTextWatcher(private val onChanged: () -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = onChanged()
}
