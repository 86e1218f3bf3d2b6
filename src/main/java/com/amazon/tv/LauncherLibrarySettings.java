/*
 * Keeps one shared settings object, created in a static initializer when the class is first
 * initialised. Its map of default animation integers starts empty with an initial capacity of 16.
 */
package com.amazon.tv;

import android.util.ArrayMap;

import com.amazon.tv.util.SettingsBase;

/**
 * Container of global settings for the entire library.
 */
public final class LauncherLibrarySettings extends SettingsBase {
    public static final LauncherLibrarySettings sInstance;
    public final ArrayMap<String, Integer> mDefaultAnimIntegers;

    static {
        sInstance = new LauncherLibrarySettings();
    }

    public LauncherLibrarySettings() {
        mDefaultAnimIntegers = new ArrayMap(16);

        new ArrayMap();
        new ArrayMap(8);
        new ArrayMap();
    }
}
