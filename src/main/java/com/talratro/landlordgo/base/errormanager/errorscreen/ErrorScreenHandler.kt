package com.talratro.landlordgo.base.errormanager.errorscreen

import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.error.handling.ErrorHandler

/**
 * A screen that tells the player when a call failed, and lets them try again.
 */
interface ErrorScreenHandler {

    fun showErrorScreen(error: Throwable, root: View, action: () -> Unit, fragmentManager: FragmentManager?) {
        ErrorHandler.handle(error)
        Snackbar.make(root, R.string.error_message, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.retry) { action() }
            .show()
    }
}
