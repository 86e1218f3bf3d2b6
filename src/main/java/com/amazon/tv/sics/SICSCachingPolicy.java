/*
 * Prefetches images for the items around a PagingView's visible region into an ImageManager. The
 * constructor registers this object for region-of-interest and item-list changes, and each of
 * those callbacks, like each settings change, runs update. Update widens the region by
 * mBufferImages items on each side and asks the ImageManager to load each covered item's image
 * inside one transaction. When the pager wraps, indexes past either end continue from the other
 * end. release unregisters both listeners.
 */
package com.amazon.tv.sics;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.ItemListListener;
import com.amazon.tv.carousel.PagingView;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.Utils;

public class SICSCachingPolicy implements RegionOfInterestListener, ItemListListener, Releasable {

    @SuppressWarnings("unused")
    private static final String TAG = SICSCachingPolicy.class.getSimpleName();

    private final ImageManager mImageManager;
    private final PagingView mPagingView;

    /**
     * Number of items loaded beyond each side of the region; setNumBufferImages reloads at once
     * with the new value.
     */
    private int mBufferImages = 5;
    private ImageManager.UrlParams mImageParams;
    /**
     * While false, callbacks still arrive but update returns at once, because disable leaves the
     * listeners registered.
     */
    private boolean mEnabled = true;

    public SICSCachingPolicy(ImageManager imageManager, PagingView pagingView, ImageManager.UrlParams imageParams) {
        mImageManager = imageManager;
        mPagingView = pagingView;
        mPagingView.addRegionOfInterestListener(this);
        mPagingView.addItemListListener(this);
        // Assigned before update runs, because loadImages builds each file identifier from these
        // params.
        mImageParams = imageParams;
        update();
    }

    @Deprecated
    public SICSCachingPolicy(ImageManager imageManager, PagingView pagingView) {
        // Uses the carousel image params.
        this(imageManager, pagingView, ImageManager.UrlParams.FOR_CAROUSEL);
    }

    /**
     * @see Releasable#release()
     */
    @Override
    public void release() {
        mPagingView.removeRegionOfInterestListener(this);
        mPagingView.removeItemListListener(this);
    }

    @Override
    public void onRegionOfInterestChanged(int start, int end) {
        update(start, end);
    }

    @Override
    public void onItemListChanged(AdapterView<?> adapterView) {
        update();
    }

    public int getNumBufferImages() {
        return mBufferImages;
    }

    public void setNumBufferImages(int numBufferImages) {
        this.mBufferImages = numBufferImages;
        update();
    }

    public void enable() {
        mEnabled = true;
        // Refreshes the pager's images, then loads the current region, which update skipped while
        // disabled.
        refresh();
        update();
    }

    public void disable() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void refresh() {
        mPagingView.refreshImages();
    }

    public void update() {
        RegionOfInterest regionOfInterest = mPagingView.getRegionOfInterest();
        update(regionOfInterest.first, regionOfInterest.second);
    }

    private void update(int start, int end) {
        if (!mEnabled) {
            return;
        }

        Adapter adapter = mPagingView.getAdapter();
        // Nothing to load while the pager has no adapter
        if (adapter == null) {
            return;
        }

        // Read before the adapter's emptiness is checked; loadImages returns early for an empty
        // adapter.
        int size = adapter.getCount();

        int s = 0;
        int e = 0;

        // An empty region loads nothing; otherwise widen it by the buffer
        if (start != end) {
            // Example: region 3..8 with buffer 5 and 20 items gives 0..13 without wrap; with wrap
            // it stays -2..13, and loadImages maps -2 to 18.
            s = start - mBufferImages;
            e = end + mBufferImages;
            if (mPagingView.getWrap() == false) {
                s = Math.max(0, s);
                e = Math.min(size, e);
            }
        }

        loadImages(s, e);
    }

    // 'end' is exclusive; a range with start > end wraps around the adapter.
    private void loadImages(int start, int end) {
        Adapter adapter = mPagingView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return;
        }
        int size = adapter.getCount();

        // A range that crosses the end, such as 18..3 with 20 items, becomes 18..23 and loads
        // indexes 18, 19, 0, 1 and 2.
        if (start > end) {
            end += size;
        }

        mImageManager.startTransaction("SICSCachingPolicy.loadImages()");
        for (int i = start; i < end; i++) {
            int idx = i % size;
            // Java's % keeps the dividend's sign, so a negative index is shifted back into
            // 0..size-1.
            if (idx < 0) {
                idx += size;
            }
            // Every adapter item must implement CoverItemProvider, or this cast throws.
            CoverItemProvider<?> item = (CoverItemProvider<?>) adapter.getItem(idx);
            // The item can be null when its data has not been loaded.
            if (item != null) {
                IFileIdentifier fileIdentifier = Utils.getFileIdentifier(item, mImageParams);
                mImageManager.loadImage(fileIdentifier);
            }
        }
        mImageManager.commitTransaction();
    }
}
