/*
 * Contract for a paging list view with selection listeners, a wrap flag, and notice of adapter
 * item removals.
 */
package com.amazon.tv.launcher.ui.list;

import android.widget.AdapterView;

public interface BasePagingView {
    void addItemSelectedListener(AdapterView.OnItemSelectedListener listener);

    boolean getWrap();

    void onAdapterItemRemoved(int position);

    void removeItemSelectedListener(AdapterView.OnItemSelectedListener listener);

    void setWrap(boolean wrap);
}
