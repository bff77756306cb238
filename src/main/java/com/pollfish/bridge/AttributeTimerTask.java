/*
 * Checks the host's device id on each Timer tick (200 ms first, then every 500 ms, as
 * AttributeSender schedules it) and counts ticks in the host's attempts counter. It stops when the
 * id appears or the count passes 14, resetting the counter to 0. Only if the id is present does it
 * post a send of the parent's attributes on the host after 2000 ms. The delayed Runnable holds the
 * activity weakly and skips the request if that activity is gone or requests are disabled.
 */
package com.pollfish.bridge;

import android.app.Activity;

import com.pollfish.tasks.DeviceRegisterTask;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

class AttributeTimerTask extends TimerTask {

    final AttributeSender parent;
    final Timer timer;

    AttributeTimerTask(AttributeSender parent, Timer timer) {
        this.parent = parent;
        this.timer = timer;
    }

    @Override
    public void run() {
        // The count rises before the check, so with a counter starting at 0 the 15th tick is the
        // first above 14, ending the wait about 200 + 14 × 500 = 7200 ms after scheduling.
        SurveyController.incrementAttempts(parent.host);
        // wait until the device id is known or more than 14 attempts have passed
        try {
            if (SurveyController.getConfig(parent.host).getDeviceId() != null || SurveyController.getAttempts(parent.host) > 14) {
                timer.cancel();
                // Resetting to 0 lets a later AttributeSender count its ticks from zero.
                SurveyController.resetAttempts(parent.host, 0);

                if (SurveyController.getConfig(parent.host).getDeviceId() != null) {
                    parent.host.postDelayed(new Runnable() {
                        // Held weakly so the pending 2-second post does not keep the activity
                        // alive; the activity is captured when posting, not when the Runnable
                        // runs.
                        WeakReference<Activity> activityRef;

                        public Runnable withActivity(Activity activity) {
                            activityRef = new WeakReference<>(activity);
                            return this;
                        }

                        @Override
                        public void run() {
                            if (activityRef.get() != null) {
                                if(!parent.host.requestsDisabled) {
                                    (new DeviceRegisterTask(SurveyController.getConfig(parent.host), SurveyController.getHost() + "/v2/device/set/attributes", SurveyController.getAppId(),
                                            SurveyController.getToken(), parent.attributes, SurveyController.getCallbackUrl(parent.host), activityRef.get(),
                                            false, null, null, null, null, SurveyController.getTrackingId(parent.host), null)).start();
                                }
                            }
                        }
                    }.withActivity(SurveyController.getActivity(parent.host)), 2000);

                }
            }
        } catch (Exception e) {
            // An exception during the check also stops the timer and resets the count, so no
            // attributes are sent on this path.
            timer.cancel();
            SurveyController.resetAttempts(parent.host, 0);
        }
    }
}
