package com.amazon.tv.carousel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.adapter.ISpeedScrollSegmenter.Segment;
import com.amazon.tv.carousel.view.SimpleTextItemView;

import java.util.List;

/**
 * This adapter is used for speed scrolling.
 * See ISpeedScrollSegmenter for more information on speedscrolling.
 */
public class SpeedScrollAdapter extends CarouselAdapter1D<SimpleTextItemView> {
    /**
     * This adapter must also implement ISpeedScrollSegmenter. getCount, getItem and
     * getSegmentForPosition cast it without checking.
     */
    private CarouselAdapter mExpandedAdapter;
    private final int mSegmentNameResource;
    private final AdapterListener mExpandedAdapterListener = new AdapterListener();

    /**
     * Constructor
     * @param segmentNameResource Layout reference for speed scroll items
     */
    public SpeedScrollAdapter(int segmentNameResource) {
        mSegmentNameResource = segmentNameResource;
    }

    /**
     * Constructor
     * @param expandedAdapter CarouselAdapter (and ISpeedScrollSegmenter) being used to load data
     * @param segmentNameResource Resource for the SpeedScrollItem layouts
     */
    public SpeedScrollAdapter(CarouselAdapter expandedAdapter, int segmentNameResource) {
        mSegmentNameResource = segmentNameResource;
        setAdapter(expandedAdapter);
    }

    /**
     * Set the CarouselAdapter (and ISpeedScrollSegmenter) being used to load data
     * @param expandedAdapter CarouselAdapter (and ISpeedScrollSegmenter) being used to load data
     */
    public void setAdapter(CarouselAdapter expandedAdapter) {
        // The listener moves from the old adapter to the new one, so only the current expanded
        // adapter drives updates here.
        if (mExpandedAdapter != null) {
            mExpandedAdapter.removeListener(mExpandedAdapterListener);
        }
        mExpandedAdapter = expandedAdapter;
        if (mExpandedAdapter != null) {
            mExpandedAdapter.addListener(mExpandedAdapterListener);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCarouselItemSelected(CarouselView<?> carouselView, View selectedItem, int position) {
        super.onCarouselItemSelected(carouselView, selectedItem, position);

        // Only a selection made while the segment carousel has focus moves the expanded carousels.
        // Selections pushed in from the expanded side therefore do not bounce back.
        if (carouselView.hasFocus()) {
            int firstPosition = getPositionForSegment(position);
            if (firstPosition >= 0) {
                // This forces the expanded carousels to move to the right place as soon as we drop on a new
                // letter.
                for (CarouselView segmentCarousel : mExpandedAdapter.getCarouselList()) {
                    segmentCarousel.setSelection(firstPosition);
                    segmentCarousel.onShow();
                }
            }
        }
    }

    /**
     * Determines which segment contains the given position of the expanded adapter.
     * @param position Position in the expanded adapter
     * @return The segment index, or -1 if there are no segments
     */
    public int getSegmentForPosition(int position) {
        int segment = -1;

        ISpeedScrollSegmenter segmenter = (ISpeedScrollSegmenter) mExpandedAdapter;
        List<Segment> segments = segmenter.getSpeedScrollSegments();

        if (segments != null && !segments.isEmpty()) {
            int lastIndex;
            // Finds the last segment whose mStartIndex is at or below position, assuming segments
            // are in ascending order. With starts 0, 12 and 30, position 15 gives segment 1.
            // Scanning from index 1 means positions before the second start map to segment 0.
            for (lastIndex = 1; lastIndex < segments.size(); ++lastIndex) {
                if (segments.get(lastIndex).mStartIndex > position) {
                    break;
                }
            }
            segment = lastIndex - 1;
        }

        return segment;
    }

    public int getPositionForSegment(int segment) {
        int position = -1;

        // getItem clamps an index past the end to the last segment, so such a segment maps to the
        // last segment's start. A negative index gives -1.
        Object o = getItem(segment);
        if (o != null && o instanceof Segment) {
            position = ((Segment) o).mStartIndex;
        }

        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        int count = 0;

        if (mExpandedAdapter != null)
        {
            ISpeedScrollSegmenter segmenter = (ISpeedScrollSegmenter) mExpandedAdapter;
            List<Segment> segments = segmenter.getSpeedScrollSegments();
            count = segments != null ? segments.size() : 0;
        }

        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        Object o = null;

        if (mExpandedAdapter != null && position >= 0)
        {
            ISpeedScrollSegmenter segmenter = (ISpeedScrollSegmenter) mExpandedAdapter;
            List<Segment> segments = segmenter.getSpeedScrollSegments();
            if (segments != null && !segments.isEmpty()) {
                // Indices past the end resolve to the last segment rather than failing.
                o = segments.get(position >= segments.size() ? segments.size() - 1 : position);
            }
        }

        return o;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleTextItemView view;

        // A recycled view is cast directly, so every view handed back must come from
        // mSegmentNameResource.
        if (convertView != null) {
            view = (SimpleTextItemView)convertView;
        } else {
            view = (SimpleTextItemView)LayoutInflater.from(parent.getContext()).inflate(mSegmentNameResource, null, false);
        }

        Segment segment = (Segment)getItem(position);
        if (segment != null) {
            view.setText(segment.mDisplayName);
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        //if data set is empty, lock focus out of the speed scroll
        boolean isFocusable = getCount() > 0;

        for (CarouselView segmentCarousel : getCarouselList()) {
            segmentCarousel.setFocusable(isFocusable);
        }
    }

    /**
     * Listens for events on the "expanded adapter".
     * mExpandedAdapter is used to replicate it's change status on the ui.
     */
    private class AdapterListener extends CarouselListener
    {
        @Override
        public void onCarouselItemSelected(CarouselView<?> carouselView, View selectedItem, int position)
        {
            if (carouselView.hasFocus())
            {
                // Select the new 'letter' while the letter/jump to buttons swing around
                int segment = SpeedScrollAdapter.this.getSegmentForPosition(position);

                if (segment >= 0)
                {
                    // This forces the segment carousels to move to the right place as soon as we drop on a new
                    // letter.
                    for (CarouselView segmentCarousel : SpeedScrollAdapter.this.getCarouselList()) {
                        segmentCarousel.setSelection(segment);
                        segmentCarousel.onShow();
                    }
                }
            }
        }

        @Override
        public void onCarouselItemAdded(CarouselView<?> carouselView, int itemPosition)
        {
            // Adding, removing or changing items in the expanded adapter can change its segment
            // list, so the segment carousels are refreshed and their focusability is recomputed.
            SpeedScrollAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onCarouselItemRemoved(CarouselView<?> carouselView, int itemPosition)
        {
            SpeedScrollAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onCarouselItemsChanged(CarouselView<?> carouselView){
            SpeedScrollAdapter.this.notifyDataSetChanged();
        }
    }
}
