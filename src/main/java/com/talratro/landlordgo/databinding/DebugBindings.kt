/*
 * Binds the debug screen. Its controls are exposed by id for the screen to wire up, while the
 * player id and the level-up text are set through properties that copy each value into its text
 * view. The promo item binding fills one row of the promo list with an icon value and a UUID as
 * plain text.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R

class ActivityDebugBinding(root: View) : ViewDataBinding(root) {
    val playerIdView: TextView = root.findViewById(R.id.player_id_view)
    val promoList: RecyclerView = root.findViewById(R.id.promo_list)
    val fromLevel: EditText = root.findViewById(R.id.from_level)
    val toLevel: EditText = root.findViewById(R.id.to_level)
    val resetRateUs: CheckBox = root.findViewById(R.id.reset_rate_us)
    val levelUpButton: Button = root.findViewById(R.id.level_up_button)
    val welcomeBackButton: Button = root.findViewById(R.id.welcome_back_button)
    val recoveryCashButton: Button = root.findViewById(R.id.recovery_cash_button)
    val cashRecoveryHireButton: Button = root.findViewById(R.id.cash_recovery_hire_button)
    val logoutButon: Button = root.findViewById(R.id.logout_button)
    val maintenanceButton: Button = root.findViewById(R.id.maintenance_button)
    val unknownErrorButon: Button = root.findViewById(R.id.unknown_error_button)
    val registerReminderButton: Button = root.findViewById(R.id.register_reminder_button)
    val healthCheckButton: Button = root.findViewById(R.id.health_check_button)
    val showOfferButton: Button = root.findViewById(R.id.show_offer_button)
    val resetToDefaultsButton: Button = root.findViewById(R.id.reset_to_defaults_button)
    val startTutorialButton: Button = root.findViewById(R.id.start_tutorial_button)
    val resetSpecialOffersButton: Button = root.findViewById(R.id.reset_special_offers_button)
    val rateUsButton: Button = root.findViewById(R.id.rate_us_button)
    private val levelUpView: TextView = root.findViewById(R.id.level_up_view)

    /**
     * The empty initial value is stored without running the setter, so the view keeps its layout
     * text until the property is first assigned.
     */
    var playerId: String = ""
        set(value) {
            field = value
            playerIdView.text = value
        }

    /**
     * Follows the same pattern as playerId: the initial value does not reach the view.
     */
    var levelUp: String = ""
        set(value) {
            field = value
            levelUpView.text = value
        }
}

/**
 * Both setters accept null, which leaves the text empty.
 */
class ViewDebugPromoItemBinding(root: View) : ViewDataBinding(root) {
    private val icon: TextView = root.findViewById(R.id.promo_icon_url)
    private val uuid: TextView = root.findViewById(R.id.promo_uuid)

    /**
     * The icon value is shown as text and is not loaded as an image.
     */
    fun setIconURL(value: String?) {
        icon.text = value
    }

    fun setUUID(value: String?) {
        uuid.text = value
    }
}
