/*
 * Receives the panel's callbacks for one SurveyController and turns them into actions: posts
 * through DeviceRegisterTask, work queued with SdkUtils.runTask, panel-state changes posted to the
 * controller, and events delivered to the app's listeners. Every callback except markBusy first
 * clears the controller's busy flag. For each event the activity itself is preferred when it
 * implements the matching listener interface, then a listener registered on the controller. Most
 * deliveries go through runOnUiThread, and most handlers catch and drop exceptions.
 */
package com.pollfish.bridge;

import android.content.Intent;
import android.net.Uri;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PanelCallback;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.tasks.DeviceRegisterTask;
import com.pollfish.tasks.QueueFlushTask;
import com.pollfish.core.SdkUtils;

import org.json.JSONObject;

/**
 * Handles the survey panel callbacks on behalf of its SurveyController and forwards them to the app's listeners.
 */
class SurveyControllerListener implements PanelCallback {

    /**
     * The controller whose static accessors supply config, activity, survey state and listeners to
     * every callback.
     */
    final SurveyController owner;

    SurveyControllerListener(SurveyController owner) {
        this.owner = owner;
    }

    @Override
    public void notifyReceived() {
        SurveyController.setBusy(owner, false);
        SurveyController.setContinued(owner, true);

        try {
            // In custom mode listeners get null instead of the state's SurveyInfo; a null survey
            // state throws here and the catch skips both deliveries.
            if (SurveyController.getActivity(owner) != null && SurveyController.getSurveyState(owner).getSurveyInfo() != null &&
                SurveyController.getActivity(owner) instanceof PollfishReceivedSurveyListener) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PollfishReceivedSurveyListener) SurveyController.getActivity(owner)).onPollfishSurveyReceived(owner.customMode
                                ? null : SurveyController.getSurveyState(owner).getSurveyInfo());
                    }
                });
            } else if (SurveyController.getReceivedListener(owner) != null && SurveyController.getSurveyState(owner) != null &&
                SurveyController.getSurveyState(owner).getSurveyInfo() != null && SurveyController.getActivity(owner) != null) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SurveyController.getReceivedListener(owner).onPollfishSurveyReceived(owner.customMode
                                ? null : SurveyController.getSurveyState(owner).getSurveyInfo());
                    }
                });
            }
        } catch (Exception e) {
        }

        try {
        // After notifying, the controller prepares the survey if not yet initialized, using the
        // application context, or else shows it using the activity; with no activity nothing is
        // queued.
        if(!SurveyController.isInitialized()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    owner.prepareSurvey(true);
                }
            };
            if(SurveyController.getActivity(owner) == null) return;
            SdkUtils.runTask(SurveyController.getActivity(owner).getApplicationContext(), task, 0);
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                        owner.showSurvey(true);
                    }
                };
            if(SurveyController.getActivity(owner) == null) return;
            SdkUtils.runTask(SurveyController.getActivity(owner), task, 0);
        }
        } catch (Exception e) {
        }

    }

    @Override
    public void openUrl(String url) {
        SurveyController.setBusy(owner, false);

        String newUrl = url;
        if(!url.startsWith("http://") && !url.startsWith("https://")) newUrl = "http://" + url;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            // If there is no activity or no app can handle the intent, the exception is caught and
            // nothing opens.
            SurveyController.getActivity(owner).startActivity(intent);
        } catch (Exception e) {
        }

    }

    @Override
    public void postRequest(String postUrl, final String jsonData) {
        SurveyController.setBusy(owner, false);

        // Null or empty jsonData sends nothing; the body goes in the eleventh constructor
        // argument, leaving the attributes slot null.
        if(jsonData != null && jsonData.length() >= 1 && !owner.requestsDisabled) {
            DeviceRegisterTask postReq = new DeviceRegisterTask(SurveyController.getConfig(owner), SurveyController.getHost() + postUrl,
                    SurveyController.getAppId(), SurveyController.getToken(), null, SurveyController.getCallbackUrl(owner),
                    SurveyController.getActivity(owner), false, null, null, jsonData, null, SurveyController.getTrackingId(owner), null);
            postReq.start();
        }
    }

    @Override
    public void postRequestWithData(String postUrl, final String jsonData, final String fullDevices) {
        SurveyController.setBusy(owner, false);

        try {

            // Text that is not a JSON object throws, and the catch drops the request.
            final JSONObject data = new JSONObject(jsonData);
            // Boolean.valueOf yields true only for "true" in any case; null or other text give
            // false.
            final boolean full = fullDevices != null ? Boolean.valueOf(fullDevices) : false;

            if(!owner.requestsDisabled) {
                DeviceRegisterTask postReq = new DeviceRegisterTask(SurveyController.getConfig(owner), SurveyController.getHost() + postUrl,
                        SurveyController.getAppId(), SurveyController.getToken(), data, SurveyController.getCallbackUrl(owner),
                        SurveyController.getActivity(owner), full, null, null, null, null, SurveyController.getTrackingId(owner), null);
                postReq.start();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void setPanelVisible(final boolean visible) {
        SurveyController.setBusy(owner, false);

        if(SurveyController.getConfig(owner) != null) SurveyController.getConfig(owner).setPanelVisible(visible);
    }

    @Override
    public void reloadSurvey() {
        SurveyController.setBusy(owner, false);

        // Same as dismiss except the second closePanel argument is true and the finished flag is
        // not set.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    owner.closePanel(true, true);
                } catch (Exception e) {
                }
            }
        };
        if(SurveyController.getActivity(owner) != null)
        SdkUtils.runTask(SurveyController.getActivity(owner).getApplicationContext(), task, 0);
    }

    @Override
    public void notifyCompleted(final String surveyInfo) {
        SurveyController.setBusy(owner, false);

        final SurveyInfo info;

        try {
            // Each key has its own try, so a missing or mistyped key keeps its default: price 0,
            // loi, ir and rewardValue -1, class and name null. Example:
            // {"survey_price":50,"survey_loi":5} gives price 50, loi 5, ir -1. Text that is not
            // JSON yields a SurveyInfo of all defaults; null text yields null.
            if(surveyInfo != null) {
                int price = 0;
                int loi = -1;
                int ir = -1;
                String surveyClass = null;
                int rewardValue = -1;
                String rewardName = null;
                try {
                    JSONObject sInfo = new JSONObject(surveyInfo);
                    try {
                        price = sInfo.getInt("survey_price");
                    } catch (Exception e) {
                    }
                    try {
                        loi = sInfo.getInt("survey_loi");
                    } catch (Exception e) {
                    }
                    try {
                        ir = sInfo.getInt("survey_ir");
                    } catch (Exception e) {
                    }
                    try {
                        surveyClass = sInfo.getString("survey_class");
                    } catch (Exception e) {
                    }
                    try {
                        rewardName = sInfo.getString("reward_name");
                    } catch (Exception e) {
                    }
                    try {
                        rewardValue = sInfo.getInt("reward_value");
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
                // The constructor takes ir before loi.
                info = new SurveyInfo(price, ir, loi, surveyClass, rewardName, rewardValue);
            } else {
                info = null;
            }
        } catch (Exception e) {
            return;
        }

        try {
            // Custom mode hands listeners the info parsed above; otherwise they get the survey
            // state's own SurveyInfo.
            if (SurveyController.getActivity(owner) != null && SurveyController.getActivity(owner) instanceof PollfishCompletedSurveyListener) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PollfishCompletedSurveyListener) SurveyController.getActivity(owner)).onPollfishSurveyCompleted(owner.customMode
                                ? info : SurveyController.getSurveyState(owner).getSurveyInfo() != null ? SurveyController.getSurveyState(owner).getSurveyInfo() : null);
                    }
                });
            } else if (SurveyController.getCompletedListener(owner) != null && SurveyController.getActivity(owner) != null) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SurveyController.getCompletedListener(owner).onPollfishSurveyCompleted(owner.customMode
                                ? info : SurveyController.getSurveyState(owner).getSurveyInfo() != null ? SurveyController.getSurveyState(owner).getSurveyInfo() : null);
                    }
                });
            }
            // Outside custom mode the state is marked finished, and the panel-open flag is cleared
            // later on the controller's thread via post.
            if(!owner.customMode) SurveyController.getSurveyState(owner).setFinished(true);

            owner.post(new Runnable() {
                @Override
                public void run() {
                    owner.setPanelOpen(false);
                }
            });
        } catch(Exception e) {
        }

    }

    @Override
    public void postAnswer(String postUrl, final String questionAnswer, final String freeAnswer) {
        SurveyController.setBusy(owner, false);

        // Sent when either answer is non-empty; an empty answer is passed as null so only
        // non-empty ones reach the request.
        if((questionAnswer != null && questionAnswer.length() >= 1) ||
                (freeAnswer != null && freeAnswer.length() >= 1)) {
            if(!owner.requestsDisabled) {
                DeviceRegisterTask postReq = new DeviceRegisterTask(SurveyController.getConfig(owner), SurveyController.getHost() + postUrl,
                        SurveyController.getAppId(), SurveyController.getToken(), null, SurveyController.getCallbackUrl(owner),
                        SurveyController.getActivity(owner), false, null, null, questionAnswer != null && questionAnswer.length() >= 1 ?
                        questionAnswer : null, freeAnswer != null &&
                        freeAnswer.length() >= 1 ? freeAnswer : null, SurveyController.getTrackingId(owner), null);

                postReq.start();
            }
        }
    }

        @Override
        public void fetchConfig() {
            // Beyond clearing busy, it only starts a QueueFlushTask for the current activity;
            // nothing is returned to the panel.
            SurveyController.setBusy(owner, false);

            (new QueueFlushTask(SurveyController.getActivity(owner))).execute();
        }

    @Override
    public void loadPage(final String content) {
        SurveyController.setBusy(owner, false);

        // The content string becomes PageLoader's url, which it hands to buildPage; nothing is
        // queued without an activity.
        Runnable task = new PageLoader(this, content);
        if(SurveyController.getActivity(owner) != null)
            SdkUtils.runTask(SurveyController.getActivity(owner).getApplicationContext(), task, 0);

    }

        @Override
        public String getSurveyJson() {
            SurveyController.setBusy(owner, false);

            // With no survey state the panel still gets valid JSON text, an empty object.
            if(SurveyController.getSurveyState(owner) != null) {
                return SurveyController.getSurveyState(owner).toJson();
            } else {
                return "{}";
            }
        }

    @Override
    public void notifyNotEligible() {
        SurveyController.setBusy(owner, false);

        try {
            if (SurveyController.getActivity(owner) != null && SurveyController.getActivity(owner) instanceof PollfishUserNotEligibleListener) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PollfishUserNotEligibleListener) SurveyController.getActivity(owner)).onUserNotEligible();
                    }
                });
            } else if (SurveyController.getNotEligibleListener(owner) != null && SurveyController.getActivity(owner) != null) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SurveyController.getNotEligibleListener(owner).onUserNotEligible();
                    }
                });
            }
            // Same finish-then-close sequence as notifyCompleted.
            if(!owner.customMode) SurveyController.getSurveyState(owner).setFinished(true);

            owner.post(new Runnable() {
                @Override
                public void run() {
                    owner.setPanelOpen(false);
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public String getConfigJson() {
        SurveyController.setBusy(owner, false);

        if(SurveyController.getConfig(owner) != null) {
            int position = 0;
            // Position is 1 for the three right-hand positions and 0 for any other; example:
            // BOTTOM_RIGHT gives "position" : "1".
            if(SurveyController.getConfig(owner).getPosition() == Position.TOP_RIGHT || SurveyController.getConfig(owner).getPosition() == Position.BOTTOM_RIGHT ||
                    SurveyController.getConfig(owner).getPosition() == Position.MIDDLE_RIGHT) {
                position = 1;
            }
            boolean hasAccepted = SurveyController.getSurveyState(owner) != null ? SurveyController.getSurveyState(owner).hasAccepted() : false;
            // Every value is a quoted string, including the boolean (for example "hasaccepted" :
            // "false"), and sdk_ver is the fixed literal "34".
            return "{\"version\": \"" + SurveyController.getConfig(owner).getVersion() + "\", \"language\": \"" + SurveyController.getConfig(owner).getLanguage() + "\", \"host\": \"" +
                    SurveyController.getHost() + "\", \"position\" : \"" + position + "\", \"sdk_ver\" : \"34" +
                    "\", \"hasaccepted\" : \"" + hasAccepted + "\"}";
        } else {
            return "{}";
        }

    }

    @Override
    public void dismiss() {
        SurveyController.setBusy(owner, false);

        try {
            // Marked finished whatever the mode, unlike notifyCompleted and notifyNotEligible; a
            // null state is caught so the panel still closes.
            SurveyController.getSurveyState(owner).setFinished(true);
        } catch (Exception e) {
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    owner.closePanel(true, false);
                } catch (Exception e) {
                }
            }
        };
        if(SurveyController.getActivity(owner) != null)
            SdkUtils.runTask(SurveyController.getActivity(owner).getApplicationContext(), task, 0);
    }

    @Override
    public void notifyNotAvailable() {
        SurveyController.setBusy(owner, false);

        PollfishSurveyNotAvailableListener listener;
        try {
            // Unlike the other notifications, the listener is called on the calling thread rather
            // than via runOnUiThread, and a registered listener is used even when there is no
            // activity.
            if (SurveyController.getActivity(owner) != null && SurveyController.getActivity(owner) instanceof PollfishSurveyNotAvailableListener) {
                listener = (PollfishSurveyNotAvailableListener) SurveyController.getActivity(owner);
            } else if (SurveyController.getNotAvailableListener(owner) != null) {
                listener = SurveyController.getNotAvailableListener(owner);
            } else {
                return;
            }
            listener.onPollfishSurveyNotAvailable();
        } catch (Exception e) {
        }
    }

    @Override
    public void notifyRejected() {
        SurveyController.setBusy(owner, false);

        try {
            // Rejection only notifies; it neither marks the state finished nor closes the panel.
            if (SurveyController.getActivity(owner) != null && SurveyController.getActivity(owner) instanceof PollfishUserRejectedSurveyListener) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PollfishUserRejectedSurveyListener) SurveyController.getActivity(owner)).onUserRejectedSurvey();
                    }
                });
            } else if (SurveyController.getRejectedListener(owner) != null && SurveyController.getActivity(owner) != null) {
                SurveyController.getActivity(owner).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SurveyController.getRejectedListener(owner).onUserRejectedSurvey();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void resetState() {
        SurveyController.setBusy(owner, false);

        // Clears only the panel-open flag; the survey state's finished flag is left as it is.
        owner.post(new Runnable() {
            @Override
            public void run() {
                owner.setPanelOpen(false);
            }
        });

    }

        @Override
        public void markBusy() {
            // The only callback that sets busy; every other one clears it, so the flag stays set
            // until the panel's next callback.
            SurveyController.setBusy(owner, true);
        }

}
