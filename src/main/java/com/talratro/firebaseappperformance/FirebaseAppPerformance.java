/*
 * Wraps Firebase Performance traces and HTTP metrics behind static calls keyed by caller-chosen
 * string ids, returning string status codes instead of throwing. A start call creates and starts
 * the Firebase object and stores it in a static map. Later calls look it up by the same key to add
 * attributes or metrics, and the stop call stops it and removes the entry, so a key can be reused
 * only after it is stopped. Traces and HTTP metrics live in separate maps, so one key may name one
 * of each at the same time. The stop-all methods stop every stored entry and then empty that map.
 */
package com.talratro.firebaseappperformance;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseAppPerformance {
    /**
     * Every public method returns one of these codes; "100" means the request was applied, and the
     * others name which trace or HTTP metric precondition failed.
     */
    private static final String SUCCESS_CODE = "100";
    private static final String TRACE_NOT_EXIST_CODE = "101";
    private static final String TRACE_ALREADY_RUNNING_CODE = "102";
    private static final String HTTP_METRIC_NOT_EXIST_CODE = "103";
    private static final String HTTP_METRIC_ALREADY_RUNNING_CODE = "104";

    /**
     * An entry exists from a successful start until its stop or a stop-all; because the maps are
     * static, this state is shared by all callers for the life of the process.
     */
    private static final Map<String, CustomTrace> customTraceMap = new HashMap<>();
    private static final Map<String, CustomHttpMetric> customHttpMetricMap = new HashMap<>();

    // === HTTP Metric functions ===
    // Invokes when a http metric is started
    public static String startHttpMetric (String metricId, String url, String httpMethod, long requestPayloadSize) {
        // A second start with a key already in use returns the "already running" code without
        // creating a new metric, and the first metric keeps running.
        if (customHttpMetricMap.containsKey(metricId)) {
            return HTTP_METRIC_ALREADY_RUNNING_CODE;
        }

        HttpMetric httpMetric = FirebasePerformance.getInstance().newHttpMetric(url, httpMethod);
        // Only the request side is set here; the response code, size and content type are set in
        // stopHttpMetric.
        httpMetric.setRequestPayloadSize(requestPayloadSize);
        httpMetric.start();

        CustomHttpMetric customHttpMetric = new CustomHttpMetric(httpMetric);
        customHttpMetricMap.put(metricId, customHttpMetric);

        return SUCCESS_CODE;
    }

    // Invokes when a http metric is stopped
    public static String stopHttpMetric (String metricId,
                                         long responsePayloadSize,
                                         int responseCode,
                                         String responseContentType) {
        if (!customHttpMetricMap.containsKey(metricId))  {
            return HTTP_METRIC_NOT_EXIST_CODE;
        }

        CustomHttpMetric customHttpMetric = customHttpMetricMap.get(metricId);

        // Response fields are set before stop so they are recorded with the metric; removing the
        // entry afterwards frees the key for a new start.
        customHttpMetric.httpMetric.setHttpResponseCode(responseCode);
        customHttpMetric.httpMetric.setResponsePayloadSize(responsePayloadSize);
        customHttpMetric.httpMetric.setResponseContentType(responseContentType);
        customHttpMetric.httpMetric.stop();

        customHttpMetricMap.remove(metricId);

        return SUCCESS_CODE;
    }

    // Invokes when a http metric need to add attributes
    public static String addHttpMetricAttributes (String metricId, String argAttributes) {
        Gson gson = new Gson();
        // The argument is a JSON object string, so {"screen":"home"} yields one attribute,
        // screen=home; parsing happens before the key is looked up.
        Map<String, String> attributes = gson.fromJson(argAttributes, Map.class);

        if (!customHttpMetricMap.containsKey(metricId)) {
            return HTTP_METRIC_NOT_EXIST_CODE;
        }

        HttpMetric httpMetric = customHttpMetricMap.get(metricId).httpMetric;

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            httpMetric.putAttribute(entry.getKey(), entry.getValue());
        }
        return SUCCESS_CODE;
    }

    // === Trace functions ===
    // Invokes when a trace is started
    public static String startTrace (String traceKey, String traceName) {
        if (customTraceMap.containsKey(traceKey)) {
            return TRACE_ALREADY_RUNNING_CODE;
        }

        // The trace is named by traceName but stored under traceKey, so two keys can run traces
        // with the same name at once.
        Trace trace = FirebasePerformance.getInstance().newTrace(traceName);
        CustomTrace customTrace = new CustomTrace(traceName, trace);

        customTraceMap.put(traceKey, customTrace);

        trace.start();
        return SUCCESS_CODE;
    }

    // Invokes when a trace is stopped
    public static String stopTrace (String traceKey) {
        if (!customTraceMap.containsKey(traceKey)) {
            return TRACE_NOT_EXIST_CODE;
        }

        CustomTrace customTrace = customTraceMap.get(traceKey);

        customTrace.trace.stop();
        customTraceMap.remove(traceKey);

        return SUCCESS_CODE;
    }

    // Invokes when a trace need to add attributes
    public static String addTraceAttributes (String traceKey, String argAttributes) {
        Gson gson = new Gson();
        Map<String, String> attributes = gson.fromJson(argAttributes, Map.class);

        if (!customTraceMap.containsKey(traceKey)) {
            return TRACE_NOT_EXIST_CODE;
        }

        Trace trace = customTraceMap.get(traceKey).trace;

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            trace.putAttribute(entry.getKey(), entry.getValue());
        }
        return SUCCESS_CODE;
    }

    // Invokes when a trace need to increment metric field by
    public static String incrementTraceMetric (String traceKey, String metricName, long value) {
        if (!customTraceMap.containsKey(traceKey)) {
            return TRACE_NOT_EXIST_CODE;
        }

        Trace trace = customTraceMap.get(traceKey).trace;
        trace.incrementMetric(metricName, value);
        return SUCCESS_CODE;
    }

    // Invokes when a trace need to put metric field
    public static String putTraceMetric (String traceKey, String metricName, long value) {
        if (!customTraceMap.containsKey(traceKey)) {
            return TRACE_NOT_EXIST_CODE;
        }

        Trace trace = customTraceMap.get(traceKey).trace;
        trace.putMetric(metricName, value);
        return SUCCESS_CODE;
    }

    // Invokes when all trace need to stop
    public static String stopAllTraces () {
        // The map is cleared after the loop rather than entries being removed inside it, because
        // removing through the map while iterating a HashMap would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, CustomTrace>> iterator = customTraceMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, CustomTrace> entry = iterator.next();
            if (customTraceMap.containsKey(entry.getKey())) {
                CustomTrace customTrace = customTraceMap.get(entry.getKey());
                customTrace.trace.stop();
            }
        }

        customTraceMap.clear();

        return SUCCESS_CODE;
    }

    // Invokes when all http metrics need to stop
    public static String stopAllHttpMetrics () {
        // Metrics stopped here get no response fields, so they carry only the request data and any
        // attributes added earlier.
        Iterator<Map.Entry<String, CustomHttpMetric>> iterator = customHttpMetricMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, CustomHttpMetric> entry = iterator.next();
            if (customHttpMetricMap.containsKey(entry.getKey())) {
                customHttpMetricMap.get(entry.getKey()).httpMetric.stop();
            }
        }
        customHttpMetricMap.clear();

        return SUCCESS_CODE;
    }

    /**
     * Holds the running HttpMetric as stored in customHttpMetricMap.
     */
    public static class CustomHttpMetric {
        public HttpMetric httpMetric;

        public CustomHttpMetric(HttpMetric httpMetric) {
            this.httpMetric = httpMetric;
        }
    }

    /**
     * Pairs a running Trace with the name it was created under; this class never reads name.
     */
    public static class CustomTrace {
        public Trace trace;
        public String name;

        public CustomTrace(String name, Trace trace) {
            this.name = name;
            this.trace = trace;
        }
    }
}
