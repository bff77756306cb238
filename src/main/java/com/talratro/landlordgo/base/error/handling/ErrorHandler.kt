package com.talratro.landlordgo.base.error.handling

import android.util.Log

/**
 * Where errors that no screen shows end up: they are logged.
 */
object ErrorHandler {
    /** A refusal by the server runs [onRefused] and counts as handled; any other error does not. */
    fun handle(error: Throwable, onRefused: () -> Unit): Boolean {
        if (error !is IllegalArgumentException) return false
        onRefused()
        return true
    }

    fun handle(error: Throwable) {
        Log.e("ErrorHandler", error.message ?: error.javaClass.name, error)
    }
}
