/*
 * Stacks a fixed set of identical mini details views in one frame and keeps per-slot alpha, layer
 * type and visibility in parallel arrays of that count. Views arrive through setLayoutId or
 * setViews. setInitialListener must be called first, because setViews dereferences the weak
 * reference it creates. Children are attached only once every slot is filled. The stored state is
 * then applied: alpha, derived visibility and layer type on regular devices, and the stored
 * visibility alone on low-performance ones. Hiding the container resets that state to transparent,
 * invisible and no layer.
 */
package com.amazon.tv.carousel.minidetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.view.FrameLayoutLTR;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * {@link MiniDetailsContainer} keeps its mini details views on top of one another;
 * two views on regular devices, one on low performance devices.
 */
public class MiniDetailsContainer extends FrameLayoutLTR {

    public interface CanAttachChildrenCallback {

    }

    public interface OnChildrenAttachedListener {

    }

    /**
     * Once true, attachChildrenIfCan returns at once, so views passed to a later setViews call are
     * stored in mViews but not added as children.
     */
    public boolean mChildrenAttached = false;
    public final int mViewCount;
    public final View[] mViews;
    /**
     * Per-slot alpha used on regular devices; each entry starts at 0 and is applied when the
     * children are attached.
     */
    public final float[] mViewAlpha;
    public final int[] mViewLayerType;

    /**
     * Per-slot visibility used on low-performance devices in place of alpha; every entry starts
     * INVISIBLE.
     */
    public final int[] mViewVisibility;
    public WeakReference<IMiniDetailsListener> mInitialListener;

    public MiniDetailsContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs, -1);

        LauncherLibrarySettings.sInstance.getClass();
        // This count fixes the length of every per-slot array and the exact number of views
        // setViews accepts.
        mViewCount = !DeviceInfo.getInstance().isLowPerformance() ? 2: 1;
        mViews = new View[mViewCount];

            mViewAlpha = new float[mViewCount];

            mViewLayerType = new int[mViewCount];
            Arrays.fill(mViewLayerType, View.LAYER_TYPE_NONE);
        mViewVisibility = new int[mViewCount];
        Arrays.fill(mViewVisibility, View.INVISIBLE);
    }

    /**
     * Adds the views in slot order, so child index i is slot i; onAttachedToWindow and
     * setVisibility rely on this when they index the state arrays by child position.
     */
    private void attachChildrenIfCan() {
        if (mChildrenAttached) {
            return;
        }
        /*
         * Don't attach until all the views are set.
         */
        for (int i = 0; i < mViewCount; i++) {
            if (mViews[i] == null) {
                return;
            }
        }

        mChildrenAttached = true;
        // Drops any existing children, so the child list holds exactly the slot views.
        removeAllViews();
        for (int i = 0; i < mViews.length; i++) {
            final View view = mViews[i];
            addView(view);

            LauncherLibrarySettings.sInstance.getClass();
            if (!DeviceInfo.getInstance().isLowPerformance()) {
                final float alpha = mViewAlpha[i];
                view.setAlpha(alpha);
                // A view whose alpha is below one 8-bit step is made INVISIBLE so it is skipped in
                // layout drawing; alpha 0.003 (below 1/255, about 0.0039) hides the view, and
                // 0.004 shows it.
                final int visibility = (alpha < 1.0f / 255.0f) ? View.INVISIBLE : View.VISIBLE;
                view.setVisibility(visibility);
                final int layerType = mViewLayerType[i];
                if (view.getLayerType() != layerType) {
                    view.setLayerType(layerType, null);
                }
            } else {
                view.setVisibility(mViewVisibility[i]);
            }
        }
    }

    public int getViewCount() {
        return mViewCount;
    }

    public View[] getViews() {
        return mViews;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
            // Reapplies each slot's stored layer type to the child at the same index, relying on
            // the slot order set when the children were attached.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                int layerType = mViewLayerType[i];
                if (view.getLayerType() != layerType) {
                    view.setLayerType(layerType, null);
                }
            }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCanAttachChildrenCallback(final CanAttachChildrenCallback callback) {
    }

    /**
     * Held weakly, so the container does not keep the listener alive; setViews passes whatever
     * get() returns, which is null once the listener has been collected.
     */
    public void setInitialListener(final IMiniDetailsListener initialListener) {
        mInitialListener = new WeakReference<>(initialListener);
    }

    /**
     * Inflates one view per slot from the same layout without attaching it, so setViews can do the
     * checks and attachment.
     */
    public void setLayoutId(final int layoutId) {
        final View[] views = new View[mViewCount];
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mViewCount; i++) {
            views[i] = inflater.inflate(layoutId, this, false);
        }
        setViews(views);
    }

    public void setOnChildrenAttachedListener(final OnChildrenAttachedListener listener) {

    }

    /**
     * Requires exactly mViewCount views, each an IMiniDetailsView; a wrong view throws after the
     * earlier slots have already been replaced. Each accepted view starts hidden, by alpha 0 or by
     * INVISIBLE depending on the device class.
     */
    public void setViews(final View[] views) {
        if (views.length != mViewCount) {
            throw new IllegalArgumentException("Incorrect number of mini details views");
        }

        for (int i = 0; i < mViewCount; i++) {
            final View view = views[i];
            if (!(view instanceof IMiniDetailsView)) {
                throw new IllegalArgumentException("Incorrect mini details view type");
            }

            mViews[i] = view;
            ((IMiniDetailsView) mViews[i]).setListener(mInitialListener.get());

            LauncherLibrarySettings.sInstance.getClass();
            if (!DeviceInfo.getInstance().isLowPerformance()) {
                mViews[i].setAlpha(0f);
            } else {
                mViews[i].setVisibility(View.INVISIBLE);
            }
        }

        attachChildrenIfCan();
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Only hiding resets the state; becoming VISIBLE leaves the children as they were.
        if (visibility != View.VISIBLE) {
                for (int i = 0; i < getChildCount(); i++) {
                    LauncherLibrarySettings.sInstance.getClass();
                    if (!DeviceInfo.getInstance().isLowPerformance()) {
                        if (i >= 0) {
                            // The modulo keeps the index inside the state arrays even when there
                            // are more children than slots; for example, i = 2 with two slots
                            // resets slot 0.
                            final int viewIndex = i % mViewCount;
                            mViewAlpha[viewIndex] = 0f;
                            final View child = getChildAt(viewIndex);
                            if (child != null) {
                                child.setAlpha(0f);
                                child.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (i >= 0) {
                            final int viewIndex = i % mViewCount;
                            mViewLayerType[viewIndex] = View.LAYER_TYPE_NONE;
                            final View child = getChildAt(viewIndex);
                            if (child != null && child.getLayerType() != View.LAYER_TYPE_NONE) {
                                child.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        }
                    } else {
                        if (i >= 0) {
                            final int viewIndex = i % mViewCount;
                            mViewVisibility[viewIndex] = View.INVISIBLE;
                            final View child = getChildAt(viewIndex);
                            if (child != null) {
                                child.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
        }
    }


}
