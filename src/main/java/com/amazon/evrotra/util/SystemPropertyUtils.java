/*
 * Looks up android.os.SystemProperties by reflection once, when the class loads, and stores
 * ro.debuggable as a long. It falls back to -1 when the class or the getLong call is not
 * available. isDebugBuild reports whether the stored value is positive.
 */
package com.amazon.evrotra.util;

import android.util.Log;

public final class SystemPropertyUtils
{
    public static Class sClass;
    public static final long DEBUG;

    static {
        try {
            sClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            sClass = null;
            Log.e("Evrotra", "Unable to find SystemProperties, defaulting to release mode");
        }

        // Read ro.debuggable through reflection; -1 when it can't be read
        long result = -1L;
        if (sClass != null) {
            try {
                result = (Long) sClass.getMethod("getLong", String.class, long.class)
                        .invoke(null, "ro.debuggable", -1L);
            } catch (Exception e) {
                result = -1L;
            }
        }
        DEBUG = result;
    }

    public static boolean isDebugBuild()
    {
        // Both 0 and the -1 fallback count as a release build.
        return DEBUG > 0;
    }
}
