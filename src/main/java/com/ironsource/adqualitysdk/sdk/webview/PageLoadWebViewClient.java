/*
 * Tracks whether a page is loading and whether any load has finished, and forwards each navigation
 * to the owning AdWebController with a redirect flag computed from that state. URLs that begin
 * with the owner's prefix have it stripped, are passed to the owner, and are kept from loading in
 * the view.
 */
package com.ironsource.adqualitysdk.sdk.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadWebViewClient extends WebViewClient {
    private AdWebController owner;
    private boolean loading = false;
    private boolean navigated = false;
    /**
     * Original URL of the first navigation seen; it is set only while null, except that every
     * prefixed URL overwrites it.
     */
    private String initialUrl = null;

    PageLoadWebViewClient(AdWebController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        owner.syncState(view);
        this.loading = true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        owner.syncState(view);
        this.loading = false;
        this.navigated = true;
        if (initialUrl == null) {
            initialUrl = view.getOriginalUrl();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (interceptPrefixedUrl(view, url)) {
            return true;
        }
        if (this.initialUrl == null) {
            initialUrl = view.getOriginalUrl();
        }
        // The redirect flag is computed before navigated and loading are updated below, so it
        // reflects state left by earlier callbacks.
        owner.handleUrl(view, url, isRedirected(view));
        this.navigated = true;
        this.loading = false;
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    // True while a load is in progress after a completed one, or when the
    // view's original URL differs from the one first recorded.
    private boolean isRedirected(WebView view) {
        return (this.loading && this.navigated) ||
                ((view.getOriginalUrl() != null) && (this.initialUrl != null) &&
                        !view.getOriginalUrl().equals(initialUrl));
    }

    private boolean interceptPrefixedUrl(WebView view, String url) {
        if (url.startsWith(AdWebController.getUrlPrefix(owner))) {
            this.initialUrl = view.getOriginalUrl();
            //get the actual url by omitting the prefix
            String actualUrl = url.substring(AdWebController.getUrlPrefix(owner).length());
            //handle the actual url
            owner.handlePrefixedUrl(view, AdWebController.getUrlPrefix(owner), actualUrl);
            return true;
        }
        return false;
    }
}
