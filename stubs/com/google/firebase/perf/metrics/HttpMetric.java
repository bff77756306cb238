// Stand-in for Firebase Performance's HttpMetric: one timed request with its sizes and result.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class HttpMetric {

    public final String url;
    public final String httpMethod;
    public final Map<String, String> attributes = new HashMap<>();
    public long requestPayloadSize = -1;
    public long responsePayloadSize = -1;
    public int httpResponseCode = -1;
    public String responseContentType;
    public long startNanos = -1;
    public long durationNanos = -1;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        responsePayloadSize = bytes;
    }

    public void setHttpResponseCode(int responseCode) {
        httpResponseCode = responseCode;
    }

    public void setResponseContentType(String contentType) {
        responseContentType = contentType;
    }

    public void putAttribute(String attribute, String value) {
        // Kept without limit in this stub, whereas the library allows at most five custom
        // attributes and drops those whose keys or values break its rules.
        attributes.put(attribute, value);
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos >= 0) {
            durationNanos = System.nanoTime() - startNanos;
        }
    }
}
