package com.amazon.tv.util;

import java.util.Locale;

/**
 * One instance, from getInstance; its static initializer runs once, when the class is first
 * initialized.
 */
public final class UserLocationManager {
    private static final UserLocationManager sInstance = new UserLocationManager();

    static {
        Locale.US.getCountry();
    }

    public static UserLocationManager getInstance() {
        return sInstance;
    }
}
