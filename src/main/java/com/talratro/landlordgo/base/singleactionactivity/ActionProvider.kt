package com.talratro.landlordgo.base.singleactionactivity

import io.reactivex.Completable

/** The server call that a single-action popup's button makes. */
fun interface ActionProvider {
    fun createAction(): Completable
}
