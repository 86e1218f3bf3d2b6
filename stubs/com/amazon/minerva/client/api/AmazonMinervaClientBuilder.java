/*
 * Stand-in for the maker's metrics client com.amazon.minerva.client.api: builds a client that
 * keeps its records in memory.
 */
package com.amazon.minerva.client.api;

import android.content.Context;

public class AmazonMinervaClientBuilder {
    private String mRegion;

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder();
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        mRegion = region;
        return this;
    }

    public AmazonMinerva build() {
        return new AmazonMinerva(mRegion);
    }
}
