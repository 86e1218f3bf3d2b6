/*
 * Static accessibility helpers that build an event for a view group, check whether the
 * accessibility service is on, and hand an event to a view's parent. The class also serves as a
 * Gson ObjectConstructor that produces empty sorted sets.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeSet;

public final class AccessibilityUtils implements ObjectConstructor {

    public static AccessibilityEvent createAccessibilityEvent(ViewGroup v, int childViewId, int type) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        v.onInitializeAccessibilityEvent(event);

        // With View.NO_ID the event keeps whatever source onInitializeAccessibilityEvent gave it.
        if (childViewId != View.NO_ID) {
            event.setSource(v, childViewId);
        }

        event.setClassName(v.getClass().getName());
        return event;
    }

    /**
     * Appends the fragment to a fixed troubleshooting-page address, so "foo" yields that address
     * ending in #foo.
     */
    public static String createUrl(String fragment) {
        return "https://github.com/google/gson/blob/main/Troubleshooting.md#".concat(fragment);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }

    public static void sendAccessibilityEvent(View view, AccessibilityEvent event) {
        // A view with no parent is skipped, and an IllegalStateException from the parent is
        // swallowed, so callers get no signal when the event is not sent.
        try {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestSendAccessibilityEvent(view, event);
            }
        } catch (IllegalStateException e) {
            // Fail quietly
        }
    }

    @Override
    public Object construct() {
        // Each call returns a new, empty TreeSet, so the stored elements need a natural ordering.
        return new TreeSet();
    }
}
