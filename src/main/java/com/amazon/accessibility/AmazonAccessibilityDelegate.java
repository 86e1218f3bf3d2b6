/*
 * Wraps an optional original accessibility delegate. Each override forwards to mOriginalDelegate
 * when it is set, and otherwise to the default View.AccessibilityDelegate behavior. Node-info
 * initialization also copies mBundle's entries into the node's extras and sets the enabled state
 * from the host view. Both send methods first ask the system AccessibilityManager and drop the
 * event when it is missing or disabled.
 */
package com.amazon.accessibility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

public final class AmazonAccessibilityDelegate extends View.AccessibilityDelegate {
    /**
     * Holds extras copied into the node info on every onInitializeAccessibilityNodeInfo call.
     * Entries added later reach only nodes initialized after that.
     */
    public final Bundle mBundle = new Bundle();
    /**
     * When this is null, each callback falls back to the base class behavior.
     */
    public View.AccessibilityDelegate mOriginalDelegate = null;

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        // Returns the wrapped delegate's answer on whether event population is complete.
        if (mOriginalDelegate != null) {
            return mOriginalDelegate.dispatchPopulateAccessibilityEvent(host, event);
        }
        return super.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public final AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        if (mOriginalDelegate != null) {
            return mOriginalDelegate.getAccessibilityNodeProvider(host);
        }
        return super.getAccessibilityNodeProvider(host);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        if (mOriginalDelegate != null) {
            mOriginalDelegate.onInitializeAccessibilityEvent(host, event);
        } else {
            super.onInitializeAccessibilityEvent(host, event);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        if (mOriginalDelegate != null) {
            mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info);
        } else {
            super.onInitializeAccessibilityNodeInfo(host, info);
        }

        Context context = host.getContext();
        if (context != null) {
            context.getResources();
        }

        // The copy runs after delegation, so mBundle entries overwrite extras of the same key that
        // the delegate set.
        Bundle extras = info.getExtras();
        extras.putAll(mBundle);

        // Runs last, so the host's enabled state overrides whatever the delegated initialization
        // set.
        info.setEnabled(host.isEnabled());
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        if (mOriginalDelegate != null) {
            mOriginalDelegate.onPopulateAccessibilityEvent(host, event);
        } else {
            super.onPopulateAccessibilityEvent(host, event);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        if (mOriginalDelegate != null) {
            // The returned boolean decides whether the child's event continues up to the parent.
            return mOriginalDelegate.onRequestSendAccessibilityEvent(host, child, event);
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Returns whether the action was handled, as reported by whichever delegate ran.
        if (mOriginalDelegate != null) {
            return mOriginalDelegate.performAccessibilityAction(host, action, args);
        }
        return super.performAccessibilityAction(host, action, args);
    }

    @Override
    public final void sendAccessibilityEvent(View host, int event) {
        AccessibilityManager manager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Returns before any delegation, so neither the original delegate nor the default runs
        // while accessibility is off.
        if (manager == null || !manager.isEnabled()) {
            return;
        }

        if (mOriginalDelegate != null) {
            mOriginalDelegate.sendAccessibilityEvent(host, event);
        } else {
            super.sendAccessibilityEvent(host, event);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        AccessibilityManager manager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Applies the same gate to a ready-built event, so disabled accessibility discards it
        // unsent.
        if (manager == null || !manager.isEnabled()) {
            return;
        }

        if (mOriginalDelegate != null) {
            mOriginalDelegate.sendAccessibilityEventUnchecked(host, event);
        } else {
            super.sendAccessibilityEventUnchecked(host, event);
        }
    }
}
