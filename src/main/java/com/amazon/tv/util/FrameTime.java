/*
 * Supplies a timestamp in nanoseconds, preferring the Choreographer's last frame time over
 * System.nanoTime when reflection can read it and the frame is recent. The first call caches the
 * Choreographer and the frame-time field in static fields that all later calls share. The class
 * also acts as a Gson ObjectConstructor that produces insertion-ordered sets.
 */
package com.amazon.tv.util;

import android.view.Choreographer;

import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;

public final class FrameTime implements ObjectConstructor {

    public static Choreographer mChoreographer;

    public static Field mFrameTime;

    public static long getNanos() {
        // In the case Choreographer fails us to use the frame time, or we retrieve an outdated one,
        // we'll use System.nanoTime(), which could be bit less accurate but should work fine.
        long currentNanos = System.nanoTime();
        // The lookup runs only once. If the flag is false or a field is missing, mFrameTime stays
        // null and every later call returns System.nanoTime, because mChoreographer is already
        // set.
        if (mChoreographer == null) {
            mChoreographer = Choreographer.getInstance();

            try {
                Field f = mChoreographer.getClass().getDeclaredField("USE_FRAME_TIME");
                f.setAccessible(true);
                boolean useFrameTime = f.getBoolean(mChoreographer);
                if (useFrameTime) {
                    mFrameTime = mChoreographer.getClass().getDeclaredField("mLastFrameTimeNanos");
                    mFrameTime.setAccessible(true);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if ((mFrameTime != null)) {
            long frameTimeNanos = 0;
            try {
                frameTimeNanos = mFrameTime.getLong(mChoreographer);
                // The frame time is used only if it is positive and at most 33,333,333 ns (about
                // 33.3 ms) old. For example, now 1,000,050,000,000 and frame 1,000,020,000,000
                // differ by 30 ms, so the frame time is returned.
                if (frameTimeNanos > 0 && currentNanos - frameTimeNanos <= 33333333L) {
                    currentNanos = frameTimeNanos;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return currentNanos;
    }

    @Override
    public Object construct() {
        return new LinkedHashSet();
    }
}
