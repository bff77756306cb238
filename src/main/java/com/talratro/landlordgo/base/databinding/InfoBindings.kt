/*
 * Three small bindings for the error screen, the full-screen web view and the credits screen. Each
 * only looks up its views once by id from the root and holds no state, leaving content and clicks
 * to the screen that uses it.
 */
package com.talratro.landlordgo.base.databinding

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.talratro.landlordgo.base.R

class ErrorScreenBinding(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.close_button)
}

class ActivityFullScreenWebViewBinding(root: View) : ViewDataBinding(root) {
    val webView: WebView = root.findViewById(R.id.web_view)
    val dismissWebViewButton: Button = root.findViewById(R.id.dismiss_web_view_button)
}

class CreditsBinding(root: View) : ViewDataBinding(root) {
    val htmlText: TextView = root.findViewById(R.id.html_text)
    val closeButton: Button = root.findViewById(R.id.close_button)
    val websiteButton: Button = root.findViewById(R.id.website_button)
}
