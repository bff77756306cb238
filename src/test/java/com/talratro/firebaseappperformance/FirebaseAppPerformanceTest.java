/*
 * Checks the string result codes that the static FirebaseAppPerformance API returns for traces and
 * HTTP metrics, using plain JUnit without Robolectric. Each test takes one name through start,
 * update, stop and use after stop. The @After step stops all traces and metrics so that names
 * reused across tests start fresh.
 */
package com.talratro.firebaseappperformance;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Test;

public class FirebaseAppPerformanceTest {

    @After
    public void stopAll() {
        FirebaseAppPerformance.stopAllTraces();
        FirebaseAppPerformance.stopAllHttpMetrics();
    }

    @Test
    public void tracesAnswerWithTheirResultCodes() {
        // Codes seen here: "100" when the call goes through, "102" for starting a trace name that
        // is already running, and "101" for acting on a trace that is not running.
        assertEquals("100", FirebaseAppPerformance.startTrace("load", "level_load"));
        assertEquals("102", FirebaseAppPerformance.startTrace("load", "level_load"));
        assertEquals("100", FirebaseAppPerformance.addTraceAttributes("load", "{\"level\":\"3\"}"));
        assertEquals("100", FirebaseAppPerformance.incrementTraceMetric("load", "assets", 3));
        assertEquals("100", FirebaseAppPerformance.putTraceMetric("load", "assets", 9));
        assertEquals("100", FirebaseAppPerformance.stopTrace("load"));
        assertEquals("101", FirebaseAppPerformance.stopTrace("load"));
        assertEquals("101", FirebaseAppPerformance.incrementTraceMetric("load", "assets", 1));
        assertEquals("101", FirebaseAppPerformance.addTraceAttributes("load", "{}"));
        // A stopped name can be started again; stopAllTraces then stops it, as the final "101"
        // shows.
        assertEquals("100", FirebaseAppPerformance.startTrace("load", "level_load"));
        assertEquals("100", FirebaseAppPerformance.stopAllTraces());
        assertEquals("101", FirebaseAppPerformance.stopTrace("load"));
    }

    @Test
    public void httpMetricsAnswerWithTheirResultCodes() {
        // HTTP metrics have their own codes: "104" for a duplicate start and "103" for a metric
        // that is not running.
        assertEquals("100", FirebaseAppPerformance.startHttpMetric("m1", "https://example.test/a", "GET", 12));
        assertEquals("104", FirebaseAppPerformance.startHttpMetric("m1", "https://example.test/a", "GET", 12));
        assertEquals("100", FirebaseAppPerformance.addHttpMetricAttributes("m1", "{\"cdn\":\"eu\"}"));
        assertEquals("100", FirebaseAppPerformance.stopHttpMetric("m1", 2048, 200, "application/json"));
        assertEquals("103", FirebaseAppPerformance.stopHttpMetric("m1", 2048, 200, "application/json"));
        assertEquals("103", FirebaseAppPerformance.addHttpMetricAttributes("m1", "{}"));
    }

    /**
     * Attributes are parsed as JSON before the metric name is looked up. Malformed JSON therefore
     * throws Gson's JsonSyntaxException even for an unknown name, instead of returning "103".
     */
    @Test(expected = JsonSyntaxException.class)
    public void malformedAttributesFailBeforeTheLookup() {
        FirebaseAppPerformance.addHttpMetricAttributes("unknown", "{not json");
    }
}
