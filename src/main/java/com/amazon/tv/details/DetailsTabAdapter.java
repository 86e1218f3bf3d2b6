/*
 * ArrayAdapter that renders each tab as a GradientTextView. Its static styling fields are filled
 * by DetailsMenuListFragment before the adapter is attached, and they are applied only when a row
 * is first inflated.
 */
package com.amazon.tv.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.tv.ime.R;
import com.amazon.tv.view.GradientTextView;

import java.util.List;

public final class DetailsTabAdapter extends ArrayAdapter<DetailsTabInfo> {

    /**
     * Tells the fragment whether the static styling below has been loaded.
     */
    public static boolean sOnce;

    public static ColorStateList sColorStateList;

    public static ColorStateList sBottomStateList;

    public static Typeface sTypeface;

    public static int sIconPadding;

    public DetailsTabAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GradientTextView view = (GradientTextView) convertView;
        // Only newly inflated views get styled; recycled views keep the styling they received at
        // inflation.
        if (view == null) {
            view = (GradientTextView) View.inflate(getContext(), R.layout.details_action_view, null);

            (view).setGradientStyle(3);
            view.setCompoundDrawablePadding(sIconPadding);
            view.setTypeface(sTypeface);
            view.setTextColor(sColorStateList);
            view.setBottomColor(sBottomStateList);
            // The row takes the parent's activated state only at inflation; later changes to the
            // parent are not copied.
            view.setActivated(parent.isActivated());
        }
        // These resets run on every call, new or recycled, so each row's text, icons and enabled
        // state are set here for all positions.
        view.setText(null);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        view.setEnabled(false);
        return view;
    }
}
