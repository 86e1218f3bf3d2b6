/*
 * Reports device facts through a static accessor that returns the stored instance or throws when
 * none is set. isLowPerformance classifies the device by total RAM read from ActivityManager.
 */
package com.amazon.tv.config;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.amazon.ftvcapabilitylibrary.DeviceCapabilityProvider;

/**
 * Singleton class for querying device specific information.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    public static DeviceInfo sInstance;

    public final Context mContext;

    public static DeviceInfo getInstance() {
        // getInstance never creates an instance, so sInstance must be assigned before any call.
        if (sInstance == null) {
            throw new IllegalStateException("Instance is null");
        }
        return sInstance;
    }


    public DeviceInfo(Context context) {
        mContext = context;
        init(mContext);
    }

    public final void init(Context context) {
        new DeviceCapabilityProvider(context);
    }

    /**
     * Returns true if the device has less than 1.5 GB of total memory.
     */
    public final boolean isLowPerformance() {
        final ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // Converts bytes to GiB. For example, 1,073,741,824 bytes gives 1.0, below 1.5, so the
        // method returns true; 2 GiB gives 2.0 and returns false.
        float rawMemory = (float)mi.totalMem / (1.0f * 1024 * 1024 * 1024);
        Log.i(TAG, "Memory: " + rawMemory);
        if (rawMemory < 1.5) {
            // Low performance device
            return true;
        } else {
            return false;
        }
    }
}
