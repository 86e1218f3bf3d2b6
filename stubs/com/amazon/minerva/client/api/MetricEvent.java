/*
 * Stand-in for the maker's metrics client com.amazon.minerva.client.api: one event, with
 * its string and long values and the predefined fields it asks for.
 */
package com.amazon.minerva.client.api;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MetricEvent {
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
    private final Set<Predefined> mPredefined = EnumSet.noneOf(Predefined.class);

    public MetricEvent(String groupId, String schemaId) {
    }

    public void addString(String key, String value) {
        mValues.put(key, value);
    }

    public void addLong(String key, long value) {
        mValues.put(key, value);
    }

    public void addPredefined(Predefined predefined) {
        mPredefined.add(predefined);
    }

    public Map<String, Object> getValues() {
        return mValues;
    }

    public Set<Predefined> getPredefined() {
        return mPredefined;
    }
}
