/*
 * Sends the host's attribute JSON to the "/v2/device/set/attributes" endpoint through a
 * DeviceRegisterTask once the config holds a device id. While the id is still null, it starts a
 * Timer driving an AttributeTimerTask, which waits for the id and sends later. Any exception
 * inside run is caught and dropped.
 */
package com.pollfish.bridge;

import com.pollfish.tasks.DeviceRegisterTask;

import java.util.Timer;

import org.json.JSONObject;

class AttributeSender implements Runnable {

    final SurveyController host;
    final JSONObject attributes;

    AttributeSender(SurveyController host, JSONObject attributes) {
        this.host = host;
        this.attributes = attributes;
    }

    @Override
    public void run() {
        try {

        // Without a device id the request cannot go out yet, so polling starts after 200 ms and
        // repeats every 500 ms.
        if(SurveyController.getConfig(host).getDeviceId() == null) {

            Timer timer = new Timer();
            // The task receives the Timer itself so it can cancel its own schedule.
            timer.schedule(
                    new AttributeTimerTask(this, timer),
                    200, 500);
        } else if(!host.requestsDisabled){
            (new DeviceRegisterTask(SurveyController.getConfig(host), SurveyController.getHost() + "/v2/device/set/attributes", SurveyController.getAppId(),
                    SurveyController.getToken(), attributes, SurveyController.getCallbackUrl(host), SurveyController.getActivity(host),
                    true, null, null, null, null, SurveyController.getTrackingId(host), null)).start();
        }
        } catch (Exception e) {
        }

    }
}
