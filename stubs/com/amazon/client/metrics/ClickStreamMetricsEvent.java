/*
 * Stand-in for the maker's metrics client (com.amazon.client.metrics): a metric event that
 * describes a click stream.
 */
package com.amazon.client.metrics;

public class ClickStreamMetricsEvent extends MetricEvent {
    public ClickStreamMetricsEvent(String program, String source) {
        super(program, source);
    }
}
