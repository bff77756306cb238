package com.talratro.landlordgo.updateprofile

import com.talratro.landlordgo.base.views.ErrorLayout

/** The name-only change screen as its loading and results reach it. */
interface ChangeNameView {
    val errorLayout: ErrorLayout

    fun setLoading(loading: Boolean)

    fun loadCostAndEnabled()

    fun onNameChangeSuccess()
}
