/*
 * Stand-in for the maker's metrics client com.amazon.minerva.client.api, which no registry
 * serves. Nothing is sent anywhere: every client keeps what it records, where a test can read it.
 */
package com.amazon.minerva.client.api;

import java.util.ArrayList;
import java.util.List;

public class AmazonMinerva {
    private final String mRegion;
    private final List<MetricEvent> mRecorded = new ArrayList<MetricEvent>();
    private boolean mShutdown;

    AmazonMinerva(String region) {
        mRegion = region;
    }

    public synchronized void record(MetricEvent event) {
        mRecorded.add(event);
    }

    public synchronized void shutdown() {
        mShutdown = true;
    }

    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<MetricEvent>(mRecorded);
    }

    public synchronized boolean isShutdown() {
        return mShutdown;
    }

    public String getRegion() {
        return mRegion;
    }
}
