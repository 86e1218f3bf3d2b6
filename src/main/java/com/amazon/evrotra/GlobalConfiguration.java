/*
 * Holds a process-wide singleton, built once in the static initializer with a new FrameTime in
 * mImageLoader.
 */
package com.amazon.evrotra;

import com.amazon.tv.util.FrameTime;

public final class GlobalConfiguration
{
    public FrameTime mImageLoader;

    public static final GlobalConfiguration Instance;
    static {
        GlobalConfiguration config = new GlobalConfiguration();
        config.mImageLoader = new FrameTime();
        Instance = config;
    }
}
