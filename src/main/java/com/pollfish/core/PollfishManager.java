/*
 * Runs the survey lifecycle for one host activity. start builds an embedded or fullscreen view,
 * creates the Session and survey controller, then gets a device identity from ConfigTask, or uses
 * a fixed Device in standalone mode. registrationListener passes that device to handleDevice,
 * which either preloads or flushes the queue and registers, and results arrive at
 * responseListener. responseListener sends register replies into a follow-up info request, a
 * parsed Survey, or not-available notices, and runs EventTask for other URLs; surveyListener
 * passes parsed surveys to handleSurvey, which displays them or polls for one. queueListener keeps
 * a pending-request count and a key map shared with download tasks, and the static accessors let
 * the anonymous callbacks and the timer reach private state.
 */
package com.pollfish.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;

import com.pollfish.bridge.SurveyController;
import com.pollfish.classes.Device;
import com.pollfish.classes.ServerResponse;
import com.pollfish.classes.Session;
import com.pollfish.classes.Survey;
import com.pollfish.classes.SurveyKey;
import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.core.views.ViewHelper;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.callbacks.ConfigCallback;
import com.pollfish.interfaces.callbacks.DeviceCallback;
import com.pollfish.interfaces.callbacks.QueueCallback;
import com.pollfish.interfaces.callbacks.RegistrationCallback;
import com.pollfish.interfaces.callbacks.ResponseCallback;
import com.pollfish.interfaces.callbacks.SurveyCallback;
import com.pollfish.tasks.ConfigTask;
import com.pollfish.tasks.DeviceRegisterTask;
import com.pollfish.tasks.EventTask;
import com.pollfish.tasks.PreloadTask;
import com.pollfish.tasks.QueueFlushTask;
import com.pollfish.tasks.SurveyDownloadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class PollfishManager {

    /**
     * Static, so it is shared by every instance, and each constructor replaces it. Because it is
     * weak, getActivity returns null once the activity is collected, which is why callers check
     * the activity for null.
     */
    protected static WeakReference<Activity> activityRef;

    /**
     * Read by loadSurvey as the reload flag for the controller; nothing in this class assigns it.
     */
    public static boolean initialized = false;

    /**
     * Receives onControllerCreated once createSurveyView has built a non-null controller.
     */
    private ConfigCallback sessionListener = null;

    /**
     * Created in start; must exist before loadSurvey and handleDevice run, since both read it.
     */
    private Session session = null;
    /**
     * Written by setSurvey from response parsing and from displaySurvey, and read by the polling
     * timer thread in handleSurvey.
     */
    private Survey survey = null;
    /**
     * First holds the embedded view from start, then is overwritten by the controller from
     * createSurveyView.
     */
    private SurveyController surveyView = null;

    private Position position = null;

    /**
     * Polling timer from handleSurvey; retryCount counts ticks that found no survey and is reset
     * to 0 whenever polling stops or a display is posted.
     */
    private Timer surveyTimer;
    private int retryCount;

    /**
     * Set true in handleDevice once a device id is known; getQueue returns null until both this
     * and surveyShown are true.
     */
    private boolean loaded;
    /**
     * When true, no network tasks run: a fixed Device and a canned register response take their
     * place.
     */
    private boolean standalone;
    private boolean showDebugDialog;
    private boolean debugMode;

    private int clientId;
    private String baseUrl;
    private int deviceType;

    private PollfishSurveyNotAvailableListener notAvailableListener = null;
    private PollfishReceivedSurveyListener receivedListener = null;
    private PollfishCompletedSurveyListener completedListener = null;
    private PollfishOpenedListener openedListener = null;
    private PollfishClosedListener closedListener = null;
    private PollfishUserNotEligibleListener notEligibleListener = null;
    private PollfishUserRejectedSurveyListener rejectedListener = null;

    private String deviceId;
    private String apiKey;

    private int mode;
    /**
     * Count of outstanding queued requests, raised by addPendingRequests and lowered by
     * onQueueEmpty; getQueue withholds the storage map while it is above zero.
     */
    private int pendingRequests = 0;

    private boolean sandbox;
    private boolean flag;

    /**
     * Set by onSurveyDisplayed, or directly by handleDevice in standalone mode.
     */
    private boolean surveyShown;
    private ViewGroup container;
    /**
     * Keys here carry a "." prefix, added by onSurveyKey and matched by removeKey; getQueue
     * returns the whole map.
     */
    private HashMap<String, String> storage;

    private UserProperties userProperties;

    /**
     * Every method locks on the "" literal. String literals are interned, so this single monitor
     * is shared by all instances and by any other code that locks on "".
     */
    private QueueCallback queueListener = new QueueCallback() {
        @Override
        public void onQueueEmpty()
        {
            synchronized ("")
            {
                // Lowers the count by one but never below zero: 1 becomes 0, while 0 or a negative
                // value is reset to 0.
                if(PollfishManager.this.pendingRequests >= 1)
                {
                    PollfishManager.this.pendingRequests--;
                }
                else
                {
                    PollfishManager.this.pendingRequests = 0;
                }
            }
        }

        @Override
        public void addPendingRequests(int additionalRequests)
        {
            synchronized ("")
            {
                // Callers announce a batch size here, and each finished request later calls
                // onQueueEmpty once. For example, adding 3 needs three onQueueEmpty calls before
                // getQueue releases the map.
                PollfishManager.this.pendingRequests += additionalRequests;
            }
        }

        @Override
        public void onSurveyKey(SurveyKey key)
        {
            synchronized ("")
            {
                // Stores the key with the "." prefix, then starts a download that gets this same
                // listener so it can report back. The nested lock in putKey is the same monitor,
                // and Java monitors are reentrant, so this does not block.
                putKey("." + key.getKey(), key.getValue());
                new SurveyDownloadTask(key, PollfishManager.getCurrentActivity(), PollfishManager.this.queueListener).executeTask(new Void[0]);
            }

        }

        @Override
        public void removeKey(String key)
        {
            synchronized ("")
            {
                // Any exception from the removal is ignored, so a missing key or a null map never
                // reaches the caller.
                try
                {
                    if (PollfishManager.getStorage(PollfishManager.this) != null && key != null)
                    {
                        PollfishManager.getStorage(PollfishManager.this).remove("." + key);
                    }
                }
                catch(Exception e){}
            }
        }

        // Not part of the callback interface; null keys are ignored, while a null value is stored,
        // since HashMap allows it.
        public void putKey(String key, String value)
        {
            synchronized ("")
            {
                if (PollfishManager.getStorage(PollfishManager.this) != null && key != null)
                {
                    PollfishManager.getStorage(PollfishManager.this).put(key, value);
                }
            }
        }

        @Override
        public HashMap<String, String> getQueue()
        {
            synchronized ("")
            {
                // Nothing is released until a survey has been shown and the device has loaded.
                if(!PollfishManager.isSurveyShown(PollfishManager.this) || !PollfishManager.isLoaded(PollfishManager.this))
                {
                    return null;
                }

                // Trace: pending 2 and size 5 gives null; pending 0 and size 0 clears the map and
                // returns it empty; pending 0 and size 3 skips the block and returns all three
                // entries.
                if(null != PollfishManager.getStorage(PollfishManager.this) && (PollfishManager.this.pendingRequests != 0 || PollfishManager.getStorage(PollfishManager.this).size() <= 0))
                {
                    if(PollfishManager.this.pendingRequests > 0)
                    {
                        return null;
                    }
                    else
                    {
                        PollfishManager.getStorage(PollfishManager.this).clear();
                    }

                }
            }
            // Returned outside the lock, and it is the live map itself rather than a copy, so
            // changes a caller makes alter storage.
            return PollfishManager.getStorage(PollfishManager.this);
        }

        @Override
        public void onSurveyDisplayed()
        {
            synchronized ("")
            {
                PollfishManager.this.surveyShown = true;
            }
        }
    };

    private DeviceCallback deviceListener = new DeviceCallback()
    {
        // In networked mode, starts a register request carrying session data and user properties.
        // In standalone mode, feeds a canned reply straight into responseListener.
        @Override
        public void onDeviceReady()
        {
            if (!PollfishManager.isStandalone(PollfishManager.this)) {

                // The reply comes back through responseListener, whose register-URL branches
                // handle it.
                new DeviceRegisterTask(
                        PollfishManager.getSession(PollfishManager.this),
                        PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/register",
                        PollfishManager.getClientId(PollfishManager.this),
                        PollfishManager.getDeviceId(PollfishManager.this),
                        SdkUtils.getSessionData(PollfishManager.getSession(PollfishManager.this)),
                        PollfishManager.getResponseListener(PollfishManager.this), PollfishManager.getCurrentActivity(), false, null, null, null, null, PollfishManager.getDeviceType(PollfishManager.this), PollfishManager.getUserProperties(PollfishManager.this)).executeTask(new Void[0]);
            }
            else
            {
                // Standalone mode: answer with a canned survey response instead of contacting the server
                long timestamp = System.currentTimeMillis();
                String timeStampString = "";
                try {
                    // The timestamp is passed to ServerResponse as a decimal string; it stays ""
                    // only if the conversion throws.
                    timeStampString = String.valueOf(timestamp);
                }
                catch (Exception exception)
                {
                    // Do nothing
                }
                // Built with code 200 and the register URL, so onResponse handles it like a real
                // successful registration: it parses the body into a Survey and runs no EventTask.
                ServerResponse serverResponse = new ServerResponse(200, "{\"response_type\":\"survey\",\"intrusion\":0,\"content\":\"<!DOCTYPE html>\\n<html><head><script>Native.webViewLoaded(); function clickHandler() { Native.setSurveyCompleted(); Native.close(); }; window.location.replace(\\\"http://survey-demo.example/?device_id=demo0000\\\");</script></head> <body bgcolor=\\\"#FFFFFF\\\"><img src=\\\"./assets/img/thankyou.gif\\\"><div onclick=\\\"clickHandler()\\\" style=\\\"color: #fff; background: #e44044; padding: 10px; width: 200px; margin: 100px auto; text-align: center; \\\">SET SURVEY COMPLETED</div><video id=\\\"video\\\" preload=\\\"auto\\\" style=\\\"background-image: url('https://s.aolcdn.com/hss/storage/midas/b386937631a1f03665c1d57289070898/203417456/simpsons.jpg')\\\" onclick=\\\"this.play()\\\" webkit-playsinline playsinline controlsList=\\\"nodownload\\\" class=\\\"q-w-media__video\\\" ><source src=\\\"https://video-demo.example/sample.mp4\\\" type=\\\"video/mp4\\\"> Your device does not support HTML5 video.</video></body></html>\",\"s_id\":14,\"custom_indicator\":false,\"indicator_image_left\":\"\",\"indicator_image_right\":\"\",\"indicatorRight\":\"\",\"width_percentage\":90,\"height_percentage\":100,\"background_color\":\"#55000000\",\"mobile_data\":\"{},\\\"hasIncentive\\\":true,\\\"response_type\\\":\\\"survey\\\",\\\"lang\\\":\\\"en\\\",\\\"incentive\\\":false,\\\"allow_recruitment\\\":true,\\\"allow_call_to_action\\\":true,\\\"sdk_version\\\":10,\\\"has_email\\\":false}\",\"assets\":[],\"has_accepted_terms\":true,\"short_survey\":false,\"survey_price\":30,\"has_email\":false}\n", PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/register", false, timeStampString, false, false, "0000", "0000000000", false);
                // Without a response listener the canned reply is dropped.
                if (PollfishManager.getResponseListener(PollfishManager.this) != null) {
                    PollfishManager.getResponseListener(PollfishManager.this).onResponse(serverResponse);
                }
            }
        }
    };

    private RegistrationCallback registrationListener = new RegistrationCallback()
    {
        @Override
        public void onRegistered(Device device)
        {
            // A null device is ignored here, and handleDevice also ignores a device whose id is
            // null.
            if(device != null)
            {
                handleDevice(device);
            }
        }
    };

    private ResponseCallback responseListener = new ResponseCallback()
    {
        @Override
        public void onResponse(ServerResponse serverResponse)
        {
            // When a reply is unavailable, an activity that implements the listener interface
            // takes priority over the stored listener. Only one of them is notified, and
            // exceptions thrown by the listener are swallowed.
            if(serverResponse != null && serverResponse.isUnavailable())
            {
                try {
                    if (PollfishManager.getCurrentActivity() != null && PollfishManager.getCurrentActivity() instanceof PollfishSurveyNotAvailableListener) {
                        PollfishSurveyNotAvailableListener surveyNotAvailableListener = (PollfishSurveyNotAvailableListener) PollfishManager.getCurrentActivity();
                        surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                    } else if (PollfishManager.getNotAvailableListener(PollfishManager.this) != null) {
                        PollfishSurveyNotAvailableListener surveyNotAvailableListener = PollfishManager.getNotAvailableListener(PollfishManager.this);
                        surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                    }
                } catch (Exception e){

                }
            }
            // Everything below handles only available replies.
            if(serverResponse != null && !serverResponse.isUnavailable())
            {
                boolean isServerResponseSuccess = serverResponse.isSuccess();
                int serverResponseCode = serverResponse.getCode();
                // The URL is compared case-insensitively against baseUrl plus the path, so each
                // register check depends on the task reporting exactly that composed string.
                if(serverResponse.getUrl().equalsIgnoreCase(PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/register"))
                {
                    // The info request is sent only when the code is 200 or 204, the reply
                    // succeeded and at least one token is non-empty.
                    if((serverResponseCode == 200 || serverResponseCode == 204) && serverResponse.isSuccess() && (serverResponse.getSessionToken() != null && serverResponse.getSessionToken().length() >= 1 || serverResponse.getDeviceToken() != null && serverResponse.getDeviceToken().length() >= 1))
                    {
                        String sessionToken = serverResponse.getSessionToken();
                        String deviceToken = serverResponse.getDeviceToken();

                        if (!PollfishManager.isStandalone(PollfishManager.this)) {

                            // Tokens are forwarded only when longer than one character. A token
                            // such as "a" passes the check above with length 1, but it is sent
                            // here as null.
                            DeviceRegisterTask infoTask = new DeviceRegisterTask
                                    (
                                            PollfishManager.getSession(PollfishManager.this),
                                            PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/info",
                                            PollfishManager.getClientId(PollfishManager.this),
                                            PollfishManager.getDeviceId(PollfishManager.this),
                                            null,
                                            PollfishManager.getResponseListener(PollfishManager.this), PollfishManager.getCurrentActivity(),
                                            false,
                                            null,
                                            null,
                                            (sessionToken != null && sessionToken.length() > 1) ? sessionToken : null,
                                            (deviceToken != null && deviceToken.length() > 1) ? deviceToken : null
                                            ,
                                            PollfishManager.getDeviceType(PollfishManager.this), null
                                    );
                            // This request reports to the same responseListener, so its reply
                            // re-enters onResponse with the info URL and skips every register
                            // branch.
                            infoTask.executeTask(new Void[0]);
                        }
                    }
                }

                if (serverResponseCode == 200)
                {
                    if(serverResponse.getUrl().equalsIgnoreCase(PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/register"))
                    {
                        try {
                            // Shows the code and the raw body in a cancelable dialog. Failures are
                            // ignored so they cannot block the parsing that follows.
                            if (PollfishManager.shouldShowDebugDialog(PollfishManager.this)) {
                                if (serverResponse != null && PollfishManager.getCurrentActivity() != null) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(PollfishManager.getCurrentActivity());
                                    alert.setCancelable(true);

                                    alert.setTitle("Server Response : " + serverResponse.getCode());
                                    alert.setMessage(serverResponse.getBody());
                                    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.create().show();
                                }
                            }
                        }catch (Exception e){}

                        // The parser gets surveyListener and queueListener, so a parsed survey can
                        // reach handleSurvey. The stored result is also what the polling timer
                        // picks up.
                        PollfishManager.this.setSurvey(SdkUtils.parseSurvey(serverResponse.getBody(), PollfishManager.getSession(PollfishManager.this), PollfishManager.getSurveyListener(PollfishManager.this), PollfishManager.getQueueListener(PollfishManager.this), PollfishManager.getCurrentActivity(), isServerResponseSuccess));
                    }
                }
                else if (serverResponseCode == 204)
                {

                }
                else if (serverResponseCode == 400) {

                }
                else if (serverResponseCode == 401) {

                }
                else if (serverResponseCode == 406)
                {
                    // 406 only logs a warning and, unlike other non-200 codes, does not trigger
                    // the not-available notice below.
                    Log.w("Pollfish", "Wrong Pollfish API Key");
                }

                // Any other code on the register URL, such as 204, 400, 401 or 500, notifies
                // not-available, using the same activity-first priority as above.
                if ((serverResponseCode != 200 && serverResponseCode != 406))
                {
                    if(serverResponse.getUrl().equalsIgnoreCase(PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/register"))
                    {
                        try {
                            if (PollfishManager.getCurrentActivity() != null && PollfishManager.getCurrentActivity() instanceof PollfishSurveyNotAvailableListener) {
                                PollfishSurveyNotAvailableListener surveyNotAvailableListener = (PollfishSurveyNotAvailableListener) PollfishManager.getCurrentActivity();
                                surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                            } else if (PollfishManager.getNotAvailableListener(PollfishManager.this) != null) {
                                PollfishSurveyNotAvailableListener surveyNotAvailableListener = PollfishManager.getNotAvailableListener(PollfishManager.this);
                                surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                            }
                        } catch (Exception e){

                        }
                    }

                }

                // Events run only for 200 or 204 replies from non-register URLs, for example the
                // info reply. EventTask receives deviceListener.
                if(serverResponse.hasEvents())
                {
                    if (serverResponseCode == 200 || serverResponseCode == 204)
                    {
                        if(!serverResponse.getUrl().equalsIgnoreCase(PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/register")) {

                            EventTask eventTask = new EventTask(serverResponse.getEvents(), PollfishManager.getCurrentActivity(), PollfishManager.getDeviceListener(PollfishManager.this));
                            eventTask.executeTask(new Void[0]);
                        }
                    }
                }
            }
        }

        // Only the first non-null array is kept; later calls do nothing once the session holds
        // surveys.
        @Override
        public void onSurveys(JSONArray surveysData)
        {
            JSONArray surveys = PollfishManager.getSession(PollfishManager.this).getSurveys();
            if(surveys == null)
            {
                if(surveysData != null)
                {
                    PollfishManager.getSession(PollfishManager.this).setSurveys(surveysData);
                    if (!PollfishManager.isStandalone(PollfishManager.this)) {
                        // Uses the same constructor as the token follow-up, but with a null
                        // session token and a fixed string in the device-token slot.
                        DeviceRegisterTask infoTask = new DeviceRegisterTask
                                (
                                        PollfishManager.getSession(PollfishManager.this),
                                        PollfishManager.getBaseUrl(PollfishManager.this) + "/v2/device/info",
                                        PollfishManager.getClientId(PollfishManager.this),
                                        PollfishManager.getDeviceId(PollfishManager.this),
                                        null,
                                        PollfishManager.getResponseListener(PollfishManager.this), PollfishManager.getCurrentActivity(),
                                        false,
                                        null,
                                        null,
                                        null,
                                        "0000100000",
                                        PollfishManager.getDeviceType(PollfishManager.this), null
                                );
                        infoTask.executeTask(new Void[0]);
                    }
                }
            }

        }
    };

    private SurveyCallback surveyListener = new SurveyCallback()
    {
        // Forwards even a null survey, which makes handleSurvey start polling.
        @Override
        public void onSurvey(Survey survey)
        {
            handleSurvey(survey);
        }
    };

    /**
     * Only stores its arguments; no view, session or network work happens until start.
     */
    public PollfishManager(Activity activity, String apiKey, boolean sandbox, Position position, int mode, boolean flag, ConfigCallback listener, PollfishReceivedSurveyListener receivedListener, PollfishSurveyNotAvailableListener notAvailableListener, PollfishCompletedSurveyListener completedListener, PollfishOpenedListener openedListener, PollfishClosedListener closedListener, PollfishUserNotEligibleListener notEligibleListener, PollfishUserRejectedSurveyListener rejectedListener, String baseURL, int clientId, ViewGroup container, String deviceId, int deviceType, boolean standalone, boolean showDebugDialog, UserProperties properties, boolean debugMode) {

        this.notAvailableListener = notAvailableListener;
        this.openedListener = openedListener;
        this.closedListener = closedListener;
        this.notEligibleListener = notEligibleListener;
        this.rejectedListener = rejectedListener;
        this.receivedListener = receivedListener;
        this.completedListener = completedListener;
        this.debugMode = debugMode;

        this.pendingRequests = 0;
        // Replaces the activity for every instance, since activityRef is static.
        activityRef = new WeakReference<>(activity);
        this.apiKey = apiKey;
        this.sandbox = sandbox;
        this.position = position;
        this.mode = mode;
        this.flag = flag;

        this.surveyShown = false;
        this.loaded = false;

        this.sessionListener = listener;

        this.storage = new HashMap<>();

        this.baseUrl = baseURL;
        this.clientId = clientId;

        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.standalone = standalone;
        this.showDebugDialog = showDebugDialog;
        this.container = container;
        this.userProperties = properties;
    }

    /**
     * The order matters: the view comes first, then the session, then the controller (built with
     * the session), then the device lookup. If attaching or fullscreen display throws, start
     * returns before the session exists and nothing else runs. A failure while creating the
     * embedded view is swallowed, and start continues.
     */
    public void start()
    {
        if(this.container != null)
        {
            try {
                this.surveyView = ViewHelper.createEmbeddedView(getActivity());
            } catch (Exception e){

            }

            if (this.surveyView != null) {
                try {
                    ViewHelper.attachView(surveyView);
                } catch (Exception e){
                    return;
                }
            }
        }
        else
        {
            try {
                ViewHelper.showFullscreen(getActivity());
            }catch (Exception e) {
                return;
            }
        }
        // Must come before loadSurvey, because createSurveyView passes this.session to the
        // controller.
        this.session = new Session(getActivity(), this.apiKey, this.sandbox, this.position, this.mode, this.flag, this.debugMode);

        try {
            this.loadSurvey();
        } catch (Exception e){

        }

        // ConfigTask reports through registrationListener. Standalone mode calls that listener
        // synchronously with a fixed Device.
        if (!this.standalone) {
            new ConfigTask(getActivity(), this.registrationListener, this.sandbox).execute();
        } else {
            this.registrationListener.onRegistered(new Device("9369716a-f384-407b-407b-b41f-f4a985721179", false));
        }
    }

    /**
     * Copies the id and the limit-ad-tracking setting into the session. It then preloads, or
     * flushes and registers, depending on a stored counter. In standalone mode it instead marks
     * the survey shown and loaded, so getQueue can release storage, and calls onDeviceReady
     * directly.
     */
    public void handleDevice(Device device) {
        if (device != null && device.getId() != null) {
            this.session.setDeviceId(device.getId());
            this.session.setLimitAdTracking(device.isLimitAdTracking());
            if (!this.standalone) {
                // Set before any task starts, so queue callbacks from those tasks already see it
                // as loaded.
                this.loaded = true;
                int queue = SdkUtils.getPrefInt(getActivity(), "pollfish_pref_queue");
                // A counter of 9 preloads; 10 or more flushes the queue, resets the counter to 0
                // and registers afresh.
                if (queue < 10) {
                    (new PreloadTask(this.session, this.responseListener, this.deviceListener, getActivity())).executeTask(new Void[0]);
                } else {
                    (new QueueFlushTask(getActivity())).execute();
                    SdkUtils.setPrefInt(getActivity(), "pollfish_pref_queue", 0);
                    DeviceRegisterTask registerTask = new DeviceRegisterTask(this.session, this.baseUrl + "/v2/device/register", this.clientId, this.deviceId, SdkUtils.getSessionData(this.session), this.responseListener, getActivity(), false, null, null, null, null, this.deviceType, this.userProperties);
                    registerTask.executeTask(new Void[0]);
                }
            } else {
                this.surveyShown = true;
                this.loaded = true;
                if (this.deviceListener != null) {
                    this.deviceListener.onDeviceReady();
                }
            }
        }

    }

    /**
     * A non-null survey is displayed at once, and if display throws, polling stops. A null survey
     * starts polling the survey field instead.
     */
    public void handleSurvey(final Survey survey) {
        if (survey != null) {
            try {
                displaySurvey(survey);
            } catch (Exception e) {
                if (this.surveyTimer != null) {
                    this.surveyTimer.cancel();
                    this.surveyTimer = null;
                }

                this.retryCount = 0;
            }
        } else {
            // Polls every 50 ms for a survey set meanwhile and gives up after 100 attempts
            if (this.surveyTimer != null) this.surveyTimer.cancel();
            this.surveyTimer = new Timer();
            // Trace: the check runs before the increment, so ticks at counts 0 to 100 raise the
            // count to 101, and the tick that sees 101 stops. That is 102 ticks, the last at about
            // 5050 ms with a start delay of 0 and a period of 50 ms.
            this.surveyTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (PollfishManager.this.survey != null) {
                            // displaySurvey posts the display to the activity and cancels this
                            // timer, so polling ends as soon as a survey appears.
                            PollfishManager.showSurvey(PollfishManager.this, PollfishManager.this.survey);
                        } else if (PollfishManager.getRetryCount(PollfishManager.this) > 100) {
                            if (PollfishManager.getSurveyTimer(PollfishManager.this) != null) {
                                PollfishManager.getSurveyTimer(PollfishManager.this).cancel();
                                PollfishManager.setSurveyTimer(PollfishManager.this, null);
                            }

                            PollfishManager.setRetryCount(PollfishManager.this, 0);
                        } else {
                            PollfishManager.incrementRetryCount(PollfishManager.this);
                        }
                    } catch (Exception e) {
                        // Any exception stops the timer and resets the count, so one failure ends
                        // polling.
                        if (PollfishManager.getSurveyTimer(PollfishManager.this) != null) {
                            PollfishManager.getSurveyTimer(PollfishManager.this).cancel();
                            PollfishManager.setSurveyTimer(PollfishManager.this, null);
                        }

                        PollfishManager.setRetryCount(PollfishManager.this, 0);

                    }

                }
            }, 0L, 50L);
        }

    }

    public void loadSurvey() {
        // Passes the static initialized flag to the controller as its reload argument.
        boolean reload = initialized;

        try {
            this.createSurveyView(reload);
        } catch (Exception e){

        }

    }

    /**
     * Builds the controller with every listener and setting and overwrites the view from start. On
     * an exception, surveyView keeps its previous value and sessionListener is not called.
     */
    private void createSurveyView(boolean reload) {
        try {
            this.surveyView = ViewHelper.buildSurveyController(getActivity(), this.session, reload, this.responseListener, this.queueListener, this.receivedListener, this.completedListener, this.openedListener, this.closedListener, this.notAvailableListener, this.notEligibleListener, this.rejectedListener, this.baseUrl, this.clientId, this.deviceId, this.container, this.deviceType, this.standalone, this.showDebugDialog, this.debugMode);

            if (this.surveyView != null) {
                this.sessionListener.onControllerCreated(this.surveyView);
            }
        } catch (Exception e) {

        }

    }

    /**
     * A plain assignment with no lock; the timer thread reads this field.
     */
    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    /**
     * Posts the display with zero delay and immediately stops polling, so the timer and retry
     * count are cleared before the survey actually appears. setSurvey runs inside the posted
     * runnable.
     */
    private void displaySurvey(final Survey survey) {
        Runnable runnable = new Runnable() {
            public void run() {
                PollfishManager.this.setSurvey(survey);
                // A null controller skips the display, although the survey is still stored.
                if(PollfishManager.getSurveyView(PollfishManager.this) != null) {
                    PollfishManager.getSurveyView(PollfishManager.this).display(survey);
                }

            }
        };
        SdkUtils.postDelayed(PollfishManager.getActivity(), runnable, 0);
        if (this.surveyTimer != null) {
            this.surveyTimer.cancel();
            this.surveyTimer = null;
        }

        this.retryCount = 0;
    }

    /**
     * Package-level accessors that let the anonymous callbacks and the timer task reach private
     * fields. They use no lock, unlike the queueListener methods.
     */
    static int getPendingRequests(PollfishManager instance) {
        return instance.pendingRequests;
    }

    /**
     * Each setter returns the value it assigned.
     */
    static int setPendingRequests(PollfishManager instance, int pendingRequests) {
        return instance.pendingRequests = pendingRequests;
    }

    static int getRetryCount(PollfishManager instance) {
        return instance.retryCount;
    }

    static int setRetryCount(PollfishManager instance, int retryCount) {
        return instance.retryCount = retryCount;
    }

    static SurveyController getSurveyView(PollfishManager instance) {
        return instance.surveyView;
    }

    static Timer getSurveyTimer(PollfishManager instance) {
        return instance.surveyTimer;
    }

    /**
     * Returns null once the activity has been collected or before any instance was constructed.
     */
    static Activity getCurrentActivity() {
        return getActivity();
    }

    static Timer setSurveyTimer(PollfishManager instance, Timer surveyTimer) {
        return instance.surveyTimer = surveyTimer;
    }

    private static Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Gives the timer task access to the private displaySurvey.
     */
    static void showSurvey(PollfishManager instance, Survey survey) {
        instance.displaySurvey(survey);
    }

    static boolean isSurveyShown(PollfishManager instance) {
        return instance.surveyShown;
    }

    static boolean setSurveyShown(PollfishManager instance, boolean surveyShown) {
        return instance.surveyShown = surveyShown;
    }

    static QueueCallback getQueueListener(PollfishManager instance) {
        return instance.queueListener;
    }

    static boolean isLoaded(PollfishManager instance) {
        return instance.loaded;
    }

    /**
     * Returns the live map as a raw HashMap.
     */
    static HashMap getStorage(PollfishManager instance) {
        return instance.storage;
    }

    static int getClientId(PollfishManager instance) {
        return instance.clientId;
    }

    static int getDeviceType(PollfishManager instance) {
        return instance.deviceType;
    }

    static String getBaseUrl(PollfishManager instance) {
        return instance.baseUrl;
    }

    static boolean isStandalone(PollfishManager instance) {
        return instance.standalone;
    }

    static boolean shouldShowDebugDialog(PollfishManager instance) {
        return instance.showDebugDialog;
    }

    static ResponseCallback getResponseListener(PollfishManager instance) {
        return instance.responseListener;
    }

    static Session getSession(PollfishManager instance) {
        return instance.session;
    }

    static String getDeviceId(PollfishManager instance) {
        return instance.deviceId;
    }

    static PollfishSurveyNotAvailableListener getNotAvailableListener(PollfishManager instance) {
        return instance.notAvailableListener;
    }

    static DeviceCallback getDeviceListener(PollfishManager instance) {
        return instance.deviceListener;
    }

    static SurveyCallback getSurveyListener(PollfishManager instance) {
        return instance.surveyListener;
    }

    /**
     * Post-increment: with a count of 4 it returns 4 and leaves the field at 5.
     */
    static int incrementRetryCount(PollfishManager instance) {
        return instance.retryCount++;
    }

    /**
     * Returns the old value and, unlike onQueueEmpty, has no floor at zero and takes no lock.
     */
    static int decrementPendingRequests(PollfishManager instance) {
        return instance.pendingRequests--;
    }

    static UserProperties getUserProperties(PollfishManager instance) {
        return instance.userProperties;
    }
}
