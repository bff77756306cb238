/*
 * Binds the hire screen's views by id and keeps the hire button's text and enabled state in step
 * with a hire state and a loading flag. The profit card shows the hours that the state's
 * extensions add. The remaining binding classes only hold their root view.
 */
package com.talratro.landlordgo.dashboard.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.talratro.landlordgo.base.views.AnimatedProgressView
import com.talratro.landlordgo.dashboard.HireState
import com.talratro.landlordgo.dashboard.R

/** The hire-an-assistant screen (layout activity_hire). */
open class HireBinding(root: View) : ViewDataBinding(root) {
    val hireRoot: View = root
    val closeButton: Button = root.findViewById(R.id.close_button)
    val hireAssistantButton: Button = root.findViewById(R.id.hire_assistant_button)
    val portfolioAnimProgress: AnimatedProgressView = root.findViewById(R.id.portfolio_anim_progress)
    private val tycoonText: TextView = root.findViewById(R.id.tycoon_text)
    private val loadingView: View = root.findViewById(R.id.loading_progress)

    /**
     * A state without a price empties the button text and disables the button; a null state does
     * the same and also clears the tycoon name.
     */
    var state: HireState? = null
        set(value) {
            field = value
            tycoonText.text = value?.tycoonName
            hireAssistantButton.text = value?.price ?: ""
            hireAssistantButton.isEnabled = value?.price != null
        }

    /**
     * Loading always disables the button. When loading ends, the button is enabled again only if
     * the current state has a price.
     */
    fun setLoading(loading: Boolean) {
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        hireAssistantButton.isEnabled = !loading && state?.price != null
    }
}

/**
 * Adds nothing to HireBinding, and the component argument is not used.
 */
class ActivityHireBindingImpl(component: DataBindingComponent?, root: View) : HireBinding(root)

/** The hire-an-assistant card shown over the profit chart (layout background_profit). */
class BackgroundProfitBindingImpl(component: DataBindingComponent?, root: View) : ViewDataBinding(root) {
    val hireAssistantButton: Button = root.findViewById(R.id.hire_assistant_button)
    private val rentHoursText: TextView = root.findViewById(R.id.rent_hours_text)

    var state: HireState? = null
        set(value) {
            field = value
            // With extension "a" at 8 hours and "b" missing from the config, current [a, b] shows
            // 8 hours; a null state clears the text.
            rentHoursText.text = value?.let { root.context.getString(R.string.rent_hours, it.rentHours()) }
        }
}

class DashboardBindingImpl(component: DataBindingComponent?, root: View) : ViewDataBinding(root)

class ProfitBindingImpl(component: DataBindingComponent?, root: View) : ViewDataBinding(root)

class PropertiesBindingImpl(component: DataBindingComponent?, root: View) : ViewDataBinding(root)

class PropertiesValueViewBindingImpl(component: DataBindingComponent?, root: View) : ViewDataBinding(root)

class PropertyCounterBindingImpl(component: DataBindingComponent?, root: View) : ViewDataBinding(root)
