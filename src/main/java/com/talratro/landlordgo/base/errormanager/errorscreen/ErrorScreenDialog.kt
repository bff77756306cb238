/*
 * Shows one of the ErrorScreen cases as an alert dialog with an OK button. The case travels in the
 * fragment arguments, so it survives the fragment being recreated.
 */
package com.talratro.landlordgo.base.errormanager.errorscreen

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.talratro.landlordgo.base.R

/** A full-screen error told in a dialog: the game's maintenance, or an error nothing handled. */
class ErrorScreenDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The arguments must come from create; without them, requireArguments throws
        // IllegalStateException.
        val message = when (requireArguments().getSerializable(TYPE) as ErrorScreen) {
            ErrorScreen.MAINTENANCE -> R.string.error_maintenance
            ErrorScreen.ERROR_UNHANDLED -> R.string.error_message
        }
        // The null listener means OK only dismisses the dialog.
        return AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).create()
    }

    companion object {
        private const val TYPE = "type"

        fun create(type: ErrorScreen) = ErrorScreenDialog().apply { arguments = Bundle().apply { putSerializable(TYPE, type) } }
    }
}
