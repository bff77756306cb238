package com.talratro.landlordgo.base.error.handling

import android.util.Log

/**
 * Where errors that no screen shows end up: they are logged.
 */
object ErrorHandler {
    fun handle(error: Throwable) {
        Log.e("ErrorHandler", error.message ?: error.javaClass.name, error)
    }
}
