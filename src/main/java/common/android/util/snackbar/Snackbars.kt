/*
 * View extensions that show Material snackbars anchored to the receiver view.
 */
package common.android.util.snackbar

import android.view.View
import com.google.android.material.snackbar.Snackbar

fun View.showSnackbar(message: String) = Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()

/**
 * duration takes Snackbar's LENGTH constants or milliseconds.
 */
fun View.showActionSnackbar(message: String, action: String, onAction: () -> Unit, duration: Int) =
    Snackbar.make(this, message, duration).setAction(action) { onAction() }.show()
