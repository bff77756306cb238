package com.talratro.landlordgo

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.evravan.getrent.R

/**
 * Asks whether to leave the game; leaving closes every screen of the app.
 */
class ExitDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.exit_message)
            .setPositiveButton(R.string.exit_yes) { _, _ -> requireActivity().finishAffinity() }
            .setNegativeButton(R.string.exit_no, null)
            .create()
}
