/*
 * Timer tick for ProgressPoller: counts ticks on the host and cancels its Timer once the host's
 * panel view exists or the count exceeds 100, then resets the counter to 0. With ticks at 0 ms and
 * then every 500 ms, the 101st tick comes about 50 seconds in. An exception also cancels and
 * resets.
 */
package com.pollfish.bridge;

import java.util.Timer;
import java.util.TimerTask;

class PollTask extends TimerTask {
    final ProgressPoller parent;
    final Timer timer;

    PollTask(ProgressPoller parent, Timer timer) {
        this.parent = parent;
        this.timer = timer;
    }

    @Override
    public void run() {
        SurveyController.incrementTicks(parent.host);
        // stop once the panel view exists or after more than 100 ticks
        try {
            if (parent.host.getPanelView() != null || SurveyController.getTicks(parent.host) > 100) {
                timer.cancel();
                SurveyController.resetTicks(parent.host, 0);
            }
        } catch (Exception e) {
            timer.cancel();
            SurveyController.resetTicks(parent.host, 0);
        }
    }
}
