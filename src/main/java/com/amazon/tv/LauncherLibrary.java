/*
 * Gives Gson an object constructor that returns a new, empty LinkedHashMap on each call, and also
 * holds a static Context field.
 */
package com.amazon.tv;

import android.content.Context;

import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashMap;

public final class LauncherLibrary implements ObjectConstructor {
    public static Context sContext;

    @Override
    public Object construct() {
        return new LinkedHashMap();
    }
}
