/*
 * Stand-in for the maker's metrics client (com.amazon.client.metrics): one factory per process
 * that keeps what is recorded instead of uploading it.
 */
package com.amazon.client.metrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static AndroidMetricsFactoryImpl sInstance;
    private final List<MetricEvent> mRecorded = new ArrayList<MetricEvent>();

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public synchronized void record(MetricEvent event) {
        mRecorded.add(event);
    }

    @Override
    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<MetricEvent>(mRecorded);
    }
}
