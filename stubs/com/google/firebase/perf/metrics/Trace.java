// Stand-in for Firebase Performance's Trace: a named timer with attributes and counters.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    public final String name;
    public final Map<String, String> attributes = new HashMap<>();
    public final Map<String, Long> metrics = new HashMap<>();
    public long startNanos = -1;
    public long durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos >= 0) {
            durationNanos = System.nanoTime() - startNanos;
        }
    }

    public void putAttribute(String attribute, String value) {
        // Kept without limit in this stub, unlike the library, which allows at most five custom
        // attributes per trace.
        attributes.put(attribute, value);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        metrics.merge(metricName, incrementBy, Long::sum);
    }

    public void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }
}
