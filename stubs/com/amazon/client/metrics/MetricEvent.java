/*
 * Stand-in for the maker's metrics client (com.amazon.client.metrics): one metric event with its
 * source and counters.
 */
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<String, Double>();

    public MetricEvent(String program, String source) {
        mSource = source;
    }

    public void addCounter(String name, double value) {
        Double old = mCounters.get(name);
        mCounters.put(name, old == null ? value : old + value);
    }

    public String getSource() {
        return mSource;
    }

    public Map<String, Double> getCounters() {
        return mCounters;
    }
}
