/*
 * List fragment that shows details-page menu tabs from mTabList through a DetailsTabAdapter. Once
 * the activity exists, it fills the adapter's static styling fields from resources and the font
 * helper on first use, then attaches the adapter. onCreateView inflates the fragment's layout.
 */
package com.amazon.tv.details;

import android.app.ListFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.ime.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.view.ProgressView;

import java.util.ArrayList;

public class DetailsMenuListFragment extends ListFragment {

    /**
     * Handed to the adapter as its backing list, so the adapter shows whatever this list holds.
     */
    public final ArrayList mTabList = new ArrayList<>();

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context activity = getActivity();
        final DetailsTabAdapter listAdapter = new DetailsTabAdapter(activity, 0, mTabList);
        // The adapter's shared styling is loaded only once.
        if (!DetailsTabAdapter.sOnce) {
            // These statics must be filled before setListAdapter, because getView reads them when
            // it inflates rows.
            Resources resources = activity.getResources();
            DetailsTabAdapter.sColorStateList = resources.getColorStateList(R.color.details_page_menu_top_colors);
            DetailsTabAdapter.sBottomStateList = resources.getColorStateList(R.color.details_page_menu_bottom_colors);
            DetailsTabAdapter.sTypeface = FontUtils.FontType.HelveticaNeueLight.mTypeface;
            DetailsTabAdapter.sIconPadding = activity.getResources()
                    .getDimensionPixelSize(R.dimen.detail_menu_icon_offset);
            // The flag is static, so it stays set for later fragment instances in the process, and
            // they reuse the resources loaded here.
            DetailsTabAdapter.sOnce = true;
        }
        setListAdapter(listAdapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.details_menu_list_fragment, container, false);
        ProgressView progressView = (ProgressView) view.findViewById(R.id.progress_view);
        return view;
    }
}
