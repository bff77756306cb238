/*
 * Binds the shared toolbar layout. Setting model passes its balance on, and setting balance writes
 * the cash, coins and influence text into their three views.
 */
package com.talratro.landlordgo.base.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.toolbar.ToolbarModel

/** The toolbar included in a screen's layout (layout app_toolbar). */
class AppToolbarBinding(root: View) : ViewDataBinding(root) {
    /**
     * The root must itself be a Toolbar, or this cast throws.
     */
    val toolbarView = root as Toolbar
    val balanceCash: TextView = root.findViewById(R.id.balance_cash)
    val balanceCoins: TextView = root.findViewById(R.id.balance_coins)
    val balanceInfluence: TextView = root.findViewById(R.id.balance_influence)

    /** The toolbar's whole model; only its balance shows here. */
    var model: ToolbarModel? = null
        set(value) {
            field = value
            // Going through the balance setter keeps the three texts in step with the model, and a
            // null model blanks them.
            balance = value?.balance
        }

    var balance: Balance? = null
        set(value) {
            field = value
            // A null balance empties each text instead of leaving the old amounts showing.
            balanceCash.text = value?.cashText ?: ""
            balanceCoins.text = value?.coinsText ?: ""
            balanceInfluence.text = value?.influenceText ?: ""
        }
}
