/*
 * Gives callers one place to log an exception they could not handle, at error level with the
 * throwable attached.
 */
package com.amazon.tv;

import android.util.Log;

/**
 * Reports an exception that the caller could not handle: it is logged with the caller's tag.
 */
public final class UnhandledException {
    private UnhandledException() {
    }

    public static void onException(String tag, Throwable t) {
        Log.e(tag, "Unhandled exception", t);
    }
}
