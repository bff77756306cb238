/*
 * Shows a tutorial message in an alert dialog with a single positive button, built from a
 * parcelable model passed as an argument. The button press and the dialog's dismissal are passed
 * on to callbacks set through setActions.
 */
package com.talratro.landlordgo.base.tutorial

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.talratro.landlordgo.tutorial.tutorialdialog.CharlesDialogViewModel

/**
 * Charles, the tutorial's guide, with his message and one button.
 */
class TutorialDialog : DialogFragment() {

    /**
     * Both callbacks default to doing nothing and live only on this instance, so a recreated
     * fragment has empty callbacks until setActions is called again.
     */
    private var onConfirm: () -> Unit = {}
    private var onDismiss: () -> Unit = {}

    fun setActions(onConfirm: () -> Unit, onDismiss: () -> Unit) {
        this.onConfirm = onConfirm
        this.onDismiss = onDismiss
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The model is read with !!, so creating the dialog without newInstance throws here.
        val model = requireArguments().getParcelable<CharlesDialogViewModel>(MODEL)!!
        return AlertDialog.Builder(requireContext())
            .setMessage(model.message)
            .setPositiveButton(model.bottomActionText) { _, _ -> onConfirm() }
            .create()
    }

    /**
     * Pressing the button also dismisses the dialog, so both callbacks run in that case.
     */
    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }

    companion object {
        private const val MODEL = "model"

        fun newInstance(model: CharlesDialogViewModel) = TutorialDialog().apply {
            arguments = Bundle().apply { putParcelable(MODEL, model) }
        }
    }
}
