/*
 * Binds the onboarding screen's five panels, each wrapped in a nested binding that exposes its
 * buttons. Only the panel that matches the current state is shown.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.databinding.ViewDataBinding
import co.evravan.getrent.R
import com.talratro.landlordgo.onboarding.OnboardingActivity.OnboardingState

/** The onboarding steps (layout activity_onboarding): one panel shows at a time. */
class OnboardingBinding(root: View) : ViewDataBinding(root) {
    val viewRoot: View = root
    val greetings = Greetings(root.findViewById(R.id.greetings))
    val fallbackCluster = FallbackCluster(root.findViewById(R.id.fallback_cluster))
    val tosWebView = TosWebView(root.findViewById(R.id.tos_web_view))
    val gpsPermission = GpsPermission(root.findViewById(R.id.gps_permission))
    val permissionSettings = PermissionSettings(root.findViewById(R.id.permission_settings))

    class Greetings(root: View) : ViewDataBinding(root) {
        val greetingsSkip: Button = root.findViewById(R.id.greetings_skip)
    }

    class FallbackCluster(root: View) : ViewDataBinding(root) {
        val fallbackOptInCta: Button = root.findViewById(R.id.fallback_opt_in_cta)
        val seeFullTermsCta: Button = root.findViewById(R.id.see_full_terms_cta)
    }

    class TosWebView(root: View) : ViewDataBinding(root) {
        val webView: WebView = root.findViewById(R.id.web_view)
        val fallbackBack: Button = root.findViewById(R.id.fallback_back)
    }

    class GpsPermission(root: View) : ViewDataBinding(root) {
        val gpsOptInCta: Button = root.findViewById(R.id.gps_opt_in_cta)
    }

    class PermissionSettings(root: View) : ViewDataBinding(root) {
        val openSettings: Button = root.findViewById(R.id.open_settings)
    }

    /**
     * The initial value is stored without running the setter, so the panels keep their layout
     * visibility until state is first assigned.
     */
    var state: OnboardingState = OnboardingState.GREATINGS
        set(value) {
            field = value
            // Maps each state to its panel: the TOS step shows the fallback cluster, and READ_TOS
            // shows the web view panel.
            val panels = mapOf(
                OnboardingState.GREATINGS to greetings, OnboardingState.TOS to fallbackCluster,
                OnboardingState.READ_TOS to tosWebView, OnboardingState.GPS to gpsPermission,
                OnboardingState.SETTINGS to permissionSettings
            )
            // Every panel is set each time, with the match made visible and the rest gone; setting
            // GPS hides the greetings, terms and settings panels, and a state missing from the map
            // would hide them all.
            panels.forEach { (state, panel) -> panel.root.visibility = if (state == value) View.VISIBLE else View.GONE }
        }
}
