/*
 * Three bindings for the welcome-back and cash recovery screens find their views once by id and
 * drive them from property setters. The welcome-back binding keeps two busy flags, loading and
 * adLoading, and both setters recompute the collect button so it is enabled only while neither is
 * true. The recovery bindings format amounts through AmountFormatter, and the hire variant
 * forwards its hire state into an embedded BackgroundProfitBindingImpl.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import co.evravan.getrent.R
import com.talratro.landlordgo.base.databinding.AppToolbarBinding
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.dashboard.HireState
import com.talratro.landlordgo.dashboard.databinding.BackgroundProfitBindingImpl
import com.talratro.landlordgo.welcomeback.CashState
import com.talratro.landlordgo.welcomeback.WelcomeBackModel

class WelcomeBackBinding(root: View) : ViewDataBinding(root) {
    val welcomeBackRoot: View = root
    val toolbar = AppToolbarBinding(root.findViewById(R.id.toolbar))
    val closeButton: Button = root.findViewById(R.id.close_button)
    val adButton: Button = root.findViewById(R.id.ad_button)
    val collectButton: Button = root.findViewById(R.id.collect_button)
    val fakeCash: View = root.findViewById(R.id.fake_cash)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val profitText: TextView = root.findViewById(R.id.profit_text)
    private val progress: View = root.findViewById(R.id.loading_progress)

    var model: WelcomeBackModel? = null
        set(value) {
            field = value
            profitText.text = value?.let { AmountFormatter.formatAmount(it.profit) }
        }

    var loading: Boolean = false
        set(value) {
            field = value
            progress.visibility = if (value) View.VISIBLE else View.GONE
            // Reads the current adLoading, so the flags may be set in either order: loading=false
            // then adLoading=true leaves collect off, and adLoading=false then loading=false turns
            // it on.
            collectButton.isEnabled = !value && !adLoading
        }

    var adAvailable: Boolean = false
        set(value) {
            field = value
            // Only visibility changes here; whether the ad button is enabled is left to adLoading.
            adButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    var adLoading: Boolean = false
        set(value) {
            field = value
            adButton.isEnabled = !value
            collectButton.isEnabled = !value && !loading
        }
}

class CashRecoveryBinding(root: View) : ViewDataBinding(root) {
    val recoveryRoot: View = root
    val toolbar = AppToolbarBinding(root.findViewById(R.id.toolbar))
    val recoverButton: Button = root.findViewById(R.id.recover_button)
    val closeButton: Button = root.findViewById(R.id.close_button)
    val fakeCash: View = root.findViewById(R.id.fake_cash)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val lostCashText: TextView = root.findViewById(R.id.lost_cash_text)
    private val costText: TextView = root.findViewById(R.id.cost_text)

    var cashState: CashState? = null
        set(value) {
            field = value
            lostCashText.text = value?.let { AmountFormatter.formatAmount(it.lostCash) }
            // A null state or null costCoins leaves the cost empty; the cost is formatted as
            // coins, unlike the lost cash amount.
            costText.text = value?.costCoins?.let { AmountFormatter.formatCoins(it) }
            // Only an explicit affordable true enables recover; a null state leaves it off.
            recoverButton.isEnabled = value?.affordable == true
        }
}

class CashRecoveryHireBinding(root: View) : ViewDataBinding(root) {
    val recoveryHireRoot: View = root
    val toolbar = AppToolbarBinding(root.findViewById(R.id.toolbar))
    val closeButton: Button = root.findViewById(R.id.close_button)
    /**
     * Built over the background_profit view with a null first argument; hireState writes straight
     * into its state.
     */
    val backgroundProfit = BackgroundProfitBindingImpl(null, root.findViewById(R.id.background_profit))
    private val lostCashText: TextView = root.findViewById(R.id.lost_cash_text)
    private val rentHoursText: TextView = root.findViewById(R.id.rent_hours_text)

    var hireState: HireState? = null
        set(value) {
            field = value
            backgroundProfit.state = value
        }

    var recoveryHireState: HireState? = null
        set(value) {
            field = value
            // Only rent hours are read from this state; the profit panel gets its state from
            // hireState, so a screen sets the two separately.
            rentHoursText.text = value?.let { root.context.getString(R.string.rent_hours, it.rentHours()) }
        }

    var lostCash: String = ""
        set(value) {
            field = value
            // lostCash arrives already formatted here, unlike CashRecoveryBinding, which formats
            // it from CashState.
            lostCashText.text = value
        }
}
