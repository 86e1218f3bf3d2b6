package com.amazon.tv.metrics;

import com.amazon.client.metrics.ClickStreamMetricsEvent;

/**
 * Implementations build a ready ClickStream event; getMode tells the caller when to call
 * createEvent.
 */
public interface IClickStreamGenerator {

    /**
     * The timing for when the ClickStream should be created
     */
    enum ReportMode {
        ON_CREATE,
        ON_PRIMARY_DATA_LOAD,
        ON_DEMAND
    }

    /**
     * Creates a fully configured ClickStreamMetricsEvent event
     * @return the created event
     */
    ClickStreamMetricsEvent createEvent();

    /**
     * The timing for the ClickStream should be created
     * @return the corresponding ReportMode
     */
    ReportMode getMode();
}
