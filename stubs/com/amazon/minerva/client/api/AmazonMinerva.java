/*
 * Stand-in for the maker's metrics client com.amazon.minerva.client.api, which no registry
 * serves. Nothing is sent anywhere: every client keeps what it records, where a test can read it.
 */
package com.amazon.minerva.client.api;

import java.util.ArrayList;
import java.util.List;

public class AmazonMinerva {
    private final List<MetricEvent> mRecorded = new ArrayList<MetricEvent>();

    AmazonMinerva() {
    }

    public synchronized void record(MetricEvent event) {
        mRecorded.add(event);
    }

    /**
     * Nothing is held open, so there is nothing to release.
     */
    public void shutdown() {
    }

    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<MetricEvent>(mRecorded);
    }
}
