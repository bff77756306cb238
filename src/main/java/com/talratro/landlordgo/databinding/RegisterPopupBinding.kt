/*
 * Holds the register popup's views; here the swipe-dismiss layout is found by id rather than being
 * the root. Setting viewModel copies its header and message texts into the two private text views,
 * and setting null clears both.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import co.evravan.getrent.R
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.registration.RegisterPopupViewModel

class ActivityRegisterPopupBinding(root: View) : ViewDataBinding(root) {
    val haulerView: SwipeDismissLayout = root.findViewById(R.id.hauler_view)
    val loginButton: Button = root.findViewById(R.id.login_button)
    private val headerText: TextView = root.findViewById(R.id.header_text)
    private val messageText: TextView = root.findViewById(R.id.message_text)

    var viewModel: RegisterPopupViewModel? = null
        set(value) {
            field = value
            headerText.text = value?.headerText
            messageText.text = value?.messageText
        }
}
