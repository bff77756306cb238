/*
 * Holds the change-name screen's views, found by id. Three properties push their value into a view
 * when set: the loading spinner, the submit button's enabled state and the button's text.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.databinding.ViewDataBinding
import co.evravan.getrent.R
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.views.ErrorLayout

class ActivityChangeNameBinding(root: View) : ViewDataBinding(root) {
    val rootView: View = root
    val dragDismissLayout: SwipeDismissLayout = root.findViewById(R.id.drag_dismiss_layout)
    val changeNameGroup: View = root.findViewById(R.id.change_name_group)
    val userNameText: EditText = root.findViewById(R.id.user_name_text)
    val changeNameButton: Button = root.findViewById(R.id.change_name_button)
    val errorLayout: ErrorLayout = root.findViewById(R.id.error_layout)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val progress: ProgressBar = root.findViewById(R.id.loading_progress)

    /**
     * Only the spinner is toggled; the submit button is enabled or disabled separately through
     * isSubmitEnabled.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value
            progress.visibility = if (value) View.VISIBLE else View.GONE
        }

    var isSubmitEnabled: Boolean = false
        set(value) {
            field = value
            changeNameButton.isEnabled = value
        }

    /**
     * A positive cost shows as grouped coins, for example 1500 as "1,500"; a null, zero or
     * negative cost shows the confirm string instead.
     */
    var cost: Int? = null
        set(value) {
            field = value
            changeNameButton.text = value?.takeIf { it > 0 }?.let { AmountFormatter.formatCoins(it) } ?: root.context.getString(R.string.confirm)
        }
}
