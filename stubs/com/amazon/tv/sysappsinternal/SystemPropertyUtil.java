/*
 * Stand-in for the maker's system apps library (com.amazon.tv.sysappsinternal): reads Android
 * system properties.
 */
package com.amazon.tv.sysappsinternal;

import android.os.SystemProperties;

public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    public static String getProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
