/*
 * Stand-in for the maker's metrics client com.amazon.minerva.client.api: builds a client that
 * keeps its records in memory.
 */
package com.amazon.minerva.client.api;

import android.content.Context;

public class AmazonMinervaClientBuilder {
    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder();
    }

    /**
     * Nothing is sent, so the region changes nothing.
     */
    public AmazonMinervaClientBuilder withRegion(String region) {
        return this;
    }

    public AmazonMinerva build() {
        return new AmazonMinerva();
    }
}
