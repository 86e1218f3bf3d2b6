/*
 * Stand-in for the maker's metrics client (com.amazon.client.metrics), which no registry serves.
 * It sends nothing anywhere: recorded events are kept in memory, where a test can read them.
 */
package com.amazon.client.metrics;

import java.util.List;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);

    List<MetricEvent> getRecordedEvents();
}
