/*
 * Binds the claim-case screen: the toolbar, the two fragment containers, and a failure message
 * with a retry button driven by the model.
 */
package com.talratro.landlordgo.base.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.cases.RewardClaimModel
import com.talratro.landlordgo.base.util.ChestResult

class ClaimCaseBinding(root: View) : ViewDataBinding(root) {
    val toolbar = AppToolbarBinding(root.findViewById(R.id.app_toolbar))
    val claimChestContainer: FrameLayout = root.findViewById(R.id.claim_chest_container)
    val rewardOverlayContainer: FrameLayout = root.findViewById(R.id.reward_overlay_container)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val failure: TextView = root.findViewById(R.id.chest_failure)
    private val retry: Button = root.findViewById(R.id.retry_button)

    /**
     * The setter registers a click listener that calls the action set last. Until the action is
     * first assigned, the button has no listener.
     */
    var retryAction: () -> Unit = {}
        set(value) {
            field = value
            retry.setOnClickListener { value() }
        }

    /** A case that failed to open shows why, with a retry. */
    var model: RewardClaimModel? = null
        set(value) {
            field = value
            // Only a ChestResultFailure yields an error. A success, a null result or a null model
            // hides both views.
            val error = (value?.chestResult as? ChestResult.ChestResultFailure)?.error
            failure.text = error?.message
            failure.visibility = if (error != null) View.VISIBLE else View.GONE
            // Retry is shown and hidden together with the failure message.
            retry.visibility = failure.visibility
        }
}
