package com.amazon.tv.util;

import android.view.View;

import com.amazon.tv.ime.R;

/**
 * Creates a trust system to help us pretend that a view is visible when it's not
 */
public final class PseudoVisibilityUtils {

    public static void setViewIsVisible(View view, boolean asVisible) {
        if (view != null) {
            // Only the shared Boolean constants are stored, because getViewIsVisible compares by
            // identity. Listeners are called after the tag is set.
            view.setTag(R.id.pseudo_visibility_tag, asVisible ? Boolean.TRUE : Boolean.FALSE);
            if (view instanceof Listener) {
                Listener listener = (Listener) view;
                listener.onPseudoVisibilityChanged();
            }
        }
    }

    /**
     * A null view reads as not visible.
     */
    public static boolean getViewIsVisible(View view) {
        boolean isVisible = false;
        if (view != null) {
            Object isVisibleTag = view.getTag(R.id.pseudo_visibility_tag);
            if (isVisibleTag == null) {
                // if pseudo visibility hasn't been set, default to visibility
                isVisible = view.getVisibility() == View.VISIBLE;
            } else {
                isVisible = isVisibleTag == Boolean.TRUE;
            }
        }
        return isVisible;
    }

    public interface Listener {
        void onPseudoVisibilityChanged();
    }

}
