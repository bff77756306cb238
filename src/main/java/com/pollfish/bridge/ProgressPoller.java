/*
 * Starts a PollTask on a new Timer, firing at once and then every 500 ms, but only while the host
 * has no panel view; if one exists, nothing is scheduled.
 */
package com.pollfish.bridge;

import java.util.Timer;

class ProgressPoller implements Runnable {

    final SurveyController host;

    ProgressPoller(SurveyController host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {

        if(host.getPanelView() == null) {

            Timer timer = new Timer();
            timer.schedule(
                    new PollTask(this, timer),
                    0, 500);
        }
        } catch (Exception e) {
        }
    }
}
