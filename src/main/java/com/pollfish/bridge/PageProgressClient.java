/*
 * Tints the owner's progress bar as the web view reports load progress, using colour strings from
 * the survey state. Below 100 the filled part uses the progress colour over the background colour.
 * At 100 both use the background colour, so the bar blends into it. Nothing happens when the bar
 * is null, and a colour string that Color.parseColor rejects leaves the tint unchanged.
 */
package com.pollfish.bridge;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PageProgressClient extends WebChromeClient {

    final PageLoader parent;

    PageProgressClient(PageLoader parent) {
        this.parent = parent;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(SurveyController.getProgressBar(parent.bridge.owner) != null) {
            // The level is set before the survey-state check, so the bar follows progress even
            // when no colours are available.
            SurveyController.getProgressBar(parent.bridge.owner).setProgress(newProgress);
            if (newProgress == 100) {
                if (SurveyController.getSurveyState(parent.bridge.owner) == null) return;
                // once loaded, the bar takes the background colour entirely
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB"; a bad or null string
                    // throws and the catch below leaves the tint as it was.
                    int backgroundColor = Color.parseColor(SurveyController.getSurveyState(parent.bridge.owner).getBackgroundColor());
                    SurveyController.getProgressBar(parent.bridge.owner).setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
                    SurveyController.getProgressBar(parent.bridge.owner).setProgressTintList(ColorStateList.valueOf(backgroundColor));
                } catch (Exception e) {
                }
            } else {
                if (SurveyController.getSurveyState(parent.bridge.owner) == null) return;
                try {
                    int progressColor = Color.parseColor(SurveyController.getSurveyState(parent.bridge.owner).getProgressColor());
                    int backgroundColor = Color.parseColor(SurveyController.getSurveyState(parent.bridge.owner).getBackgroundColor());
                    SurveyController.getProgressBar(parent.bridge.owner).setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
                    SurveyController.getProgressBar(parent.bridge.owner).setProgressTintList(ColorStateList.valueOf(progressColor));
                } catch (Exception e) {
                }
            }
        }
    }
}
