package com.talratro.landlordgo.base.errors.api

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.talratro.landlordgo.base.error.handling.ErrorHandler

/**
 * Errors in which the server refused a request: the refusal is told to the player, and the
 * request is not tried again.
 */
object ApiErrorHandler {

    fun log(error: Throwable) = ErrorHandler.handle(error)

    /** True when [error] is a refusal, which is then shown and [onHandled] run. */
    fun handle(error: Throwable, root: View, onHandled: () -> Unit): Boolean {
        if (error !is IllegalArgumentException && error !is IllegalStateException) return false
        Snackbar.make(root, error.message ?: "", Snackbar.LENGTH_LONG).show()
        onHandled()
        return true
    }
}
