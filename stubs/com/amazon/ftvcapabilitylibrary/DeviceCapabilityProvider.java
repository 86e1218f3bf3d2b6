/*
 * Stand-in for the maker's device capability library (com.amazon.ftvcapabilitylibrary). The
 * program only constructs it; it holds the context and nothing else.
 */
package com.amazon.ftvcapabilitylibrary;

import android.content.Context;

public class DeviceCapabilityProvider {
    private final Context mContext;

    public DeviceCapabilityProvider(Context context) {
        mContext = context;
    }
}
