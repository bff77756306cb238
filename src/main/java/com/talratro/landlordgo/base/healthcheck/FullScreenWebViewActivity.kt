/*
 * Shows a full-screen web page whose address arrives as an intent extra set by createIntent, with
 * JavaScript enabled. The back key is swallowed, so the page can only be left through the dismiss
 * button, and that button shows only when the caller asked for a dismissable page. Dismissing
 * stores the URL through the injected persistence and then finishes the activity.
 */
package com.talratro.landlordgo.base.healthcheck

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.databinding.ActivityFullScreenWebViewBinding
import com.talratro.landlordgo.base.persistence.Persistence
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class FullScreenWebViewActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var persistence: Persistence

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityFullScreenWebViewBinding>(
            this,
            LayoutIds.activity_full_screen_web_view
        )
        // This is null when the intent was not built by createIntent, and loadUrl still receives
        // it.
        val url = intent.getStringExtra(URL)
        binding.webView.loadUrl(url)
        binding.webView.settings.apply {
            javaScriptEnabled = true
        }
        // When the dismissable extra is false or missing, the button is gone; with onBackPressed
        // doing nothing, the user then cannot leave this screen from within it.
        binding.dismissWebViewButton.visibility =
            if (intent.getBooleanExtra(DISMISSABLE, false)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        binding.dismissWebViewButton.setOnClickListener {
            // A null URL is stored as the literal placeholder text rather than as null.
            persistence.setDismissedWebViewUrl(url ?: "NOT_INITIALIZED")
            finish()
        }
    }

    override fun onBackPressed() {
        // Disable back button when web view is displayed
    }

    companion object {

        private const val URL = "url"
        private const val DISMISSABLE = "dismissable"

        fun createIntent(context: Context, url: String, isDismissable: Boolean): Intent {
            return Intent(context, FullScreenWebViewActivity::class.java)
                .putExtra(URL, url)
                .putExtra(DISMISSABLE, isDismissable)
        }
    }
}
