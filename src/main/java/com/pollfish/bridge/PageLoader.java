/*
 * Turns the string it receives into page content through the owner's buildPage, loads that into
 * the owner's web view, then attaches a PageProgressClient so loading progress drives the progress
 * bar. Exceptions are caught and dropped.
 */
package com.pollfish.bridge;

class PageLoader implements Runnable {

    final SurveyControllerListener bridge;
    final String url;

    PageLoader(SurveyControllerListener bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        try {

        String content = bridge.owner.buildPage(url);

        SurveyController.getWebView(bridge.owner).loadContent(content);
        SurveyController.getWebView(bridge.owner).setWebChromeClient(new PageProgressClient(this));

        } catch (Exception e) {
        }
    }
}
