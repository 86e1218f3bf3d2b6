package com.amazon.tv.util;

import java.util.Locale;

/**
 * Has no members; its static initializer runs once, when the class is first initialized.
 */
public final class UserLocationManager {

    static {
        Locale.US.getCountry();
    }
}
