/*
 * Tracks the selected carousel item through CarouselListener callbacks, fills a container view
 * with that item's mini details and fades it in or out. When an item's setup shows the selection
 * has settled, the item and position are recorded and mFadeInTask is posted. That task calls
 * fadeInSelectedItemMiniDetails, which runs configureMiniDetails and then either starts an alpha
 * Transition (when cross-fade is enabled) or sets the view visible. Shared state is the selected
 * item and position, a position-keyed cache of configured views, and a pending flag that is
 * retried once the container's children attach. MiniDetailsListener carries focus, key and click
 * events from the container back to the item and its cover view.
 */
package com.amazon.tv.carousel.minidetails;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselListener;
import com.amazon.tv.carousel.view.DecoratedCoverView;
import com.amazon.tv.carousel.view.ICarouselItemView;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FrameTime;
import com.amazon.tv.util.Utils;
import com.amazon.tv.view.DynamicMiniDetailsView;
import com.amazon.tv.view.MiniDetailsView;

/**
 * Manages the mini details shown for the selected item of a carousel.
 */
public class MiniDetailsManager<ViewType extends IMiniDetailsView> extends CarouselListener {

    private final static String TAG = MiniDetailsManager.class.getSimpleName();

    /**
     * A zero delay still puts the fade-in in a later handler message, so it runs after the current
     * setup pass and can be cancelled with removeCallbacks before then.
     */
    private static final int FADE_IN_DELAY_MS = 0;
    private static final int FADE_IN_DURATION_MS = 150;
    private static final int FADE_OUT_DURATION_MS = 150;
    /**
     * Sentinel for both mSelectedPosition and Transition.mPosition meaning no item is tracked.
     */
    private static final int NO_SELECTION = -1;
    /**
     * About 0.0039, so a fade-in can start as soon as the selected item has begun to scale up,
     * rather than waiting for full selection.
     */
    private static final float FADE_IN_SELECTION_THRESHOLD = 1f / 256f;

    /**
     * Holds the carousel, cover and item most recently passed to setData; key handling and
     * selection setup both overwrite it.
     */
    protected final MiniDetailsListener mMiniDetailsListener = new MiniDetailsListener();
    private MiniDetailsContainer mMiniDetailsContainer = null;
    /**
     * Maps a carousel position to the container view last configured successfully for it;
     * configureMiniDetails removes a view's old entry before storing it again, so each view is
     * stored under at most one position.
     */
    private final SparseArray<View> mMiniDetailsViews = new SparseArray<View>(2);

    /**
     * Optional style string.  Can be used to customize mini details by style of the data source.
     */
    private String mStyle;

    /**
     * Two separate transitions let the old item fade out while the new one fades in when
     * cross-fade is enabled.
     */
    private final Transition mFadeInTransition = new Transition();
    private final Transition mFadeOutTransition = new Transition();

    /**
     * Frames and the fade-in task are posted here, so they run on the looper of the thread that
     * built the manager.
     */
    private final Handler mHandler = new Handler();
    private int mSelectedPosition = NO_SELECTION;
    private IMiniDetailsProvider<ViewType> mSelectedItem = null;
    /**
     * Set when a fade-in could not run yet (no container, children not attached, or provider
     * NOT_READY); the attach callbacks use it to retry.
     */
    private boolean mFadeInAnimationPending;

    /**
     * setMiniDetailsContainer resets all selection state and, when needed, registers for the
     * children-attached callback.
     */
    public MiniDetailsManager(MiniDetailsContainer miniDetailsContainer) {
        setMiniDetailsContainer(miniDetailsContainer);
    }

    public MiniDetailsManager(MiniDetailsContainer miniDetailsContainer, int layoutResId) {
        this(miniDetailsContainer, layoutResId, false);
    }

    /**
     * The layout is only applied when a container was given; forceOnMainThread is passed through
     * to the container unchanged.
     */
    public MiniDetailsManager(MiniDetailsContainer miniDetailsContainer, int layoutResId, boolean forceOnMainThread) {
        this(miniDetailsContainer);
        if (getMiniDetailsContainer() != null) {
            getMiniDetailsContainer().setLayoutId(layoutResId, forceOnMainThread);
        }
    }

    /**
     * Builds one DynamicMiniDetailsView for each view slot the container reports, links each one
     * back to the new manager and gives the whole set to the container.
     */
    public static MiniDetailsManager<DynamicMiniDetailsView> createWithDynamicViews(MiniDetailsContainer miniDetailsContainer,
                                                                                    DynamicMiniDetailsView.LayoutSpec[] layouts, boolean forceOnMainThread, boolean initializeLayoutParams) {
        final MiniDetailsManager<DynamicMiniDetailsView> manager = new MiniDetailsManager<>(miniDetailsContainer);
        final Resources res = miniDetailsContainer.getResources();
        // The shadow padding is added to both insets so content lines up with a selected button's
        // outer edge; for example a left position of 48 plus an offset of 4 gives 52, and the int
        // cast drops any fraction.
        float offset = res.getDimension(R.dimen.fontable_button_shadow_padding_selected);
        final int left = (int) (res.getDimension(R.dimen.item_carousel_left_position) + offset);
        final int top = (int) (res.getDimension(R.dimen.mini_details_top_padding) + offset);
        final Context context = miniDetailsContainer.getContext();
        View[] views = new View[miniDetailsContainer.getViewCount()];
        for (int i = 0; i < views.length; i++) {
            final DynamicMiniDetailsView view = new DynamicMiniDetailsView(context);
            views[i] = view;
            view.setMiniDetailsManager(manager);
            // When this is false the caller is expected to supply layout params, padding and
            // focusability itself.
            if (initializeLayoutParams) {
                final FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
                view.setLayoutParams(params);
                view.setPadding(left, top, 0, 0);
                view.setFocusable(false);
            }
            if (layouts != null) {
                view.addLayouts(layouts, forceOnMainThread);
            }
        }
        manager.setMiniDetailsViews(views);
        return manager;
    }

    /**
     * configureMiniDetails does nothing unless the container is VISIBLE, so GONE also stops new
     * configuration.
     */
    public void setIsVisible(boolean isVisible) {
        if (getMiniDetailsContainer() != null) {
            getMiniDetailsContainer().setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * On focus loss the pending flag is cleared as well, so a later children-attached callback
     * cannot bring the details back.
     */
    public void onCarouselFocusChange(boolean gainFocus) {
        if (gainFocus) {
            fadeInSelectedItemMiniDetails();
        } else {
            fadeOutSelectedItemMiniDetails();
            clearPendingAnimations();
        }
    }

    public void clearPendingAnimations() {
        mFadeInAnimationPending = false;
    }

    public void fadeInSelectedItemMiniDetails() {
        // The fade-in is deferred instead of dropped; onChildViewsAttached or the attach listener
        // call this method again.
        if (mMiniDetailsContainer == null || !mMiniDetailsContainer.areChildrenAttached()) {
            mFadeInAnimationPending = true;
            return;
        }

        final boolean enabledCrossFade = LauncherLibrarySettings.getInstance().getCrossFadeMiniDetails();

        // The fade-out is cancelled only when it is animating the same container view, so the
        // fade-in starts from whatever alpha it had reached.
        if (enabledCrossFade && mFadeOutTransition.isAnimatingViewAtPosition(mSelectedPosition)) {
            mFadeOutTransition.cancel();
        }

        // force is false, so a view already cached for this position is reused and its provider is
        // not asked again.
        IMiniDetailsProvider.ConfigureResult result = configureMiniDetails(mSelectedItem, mSelectedPosition, false);
        if (result == IMiniDetailsProvider.ConfigureResult.SUCCESS) {
            if (enabledCrossFade) {
                mFadeInTransition.initialize(mSelectedItem, mSelectedPosition, 1f, FADE_IN_DURATION_MS);
            } else {
                mMiniDetailsContainer.setViewVisibility(mSelectedPosition, View.VISIBLE);
            }
        }
        // Only NOT_READY keeps a retry pending; SUCCESS and NO_MINI_DETAILS both clear it.
        mFadeInAnimationPending = result == IMiniDetailsProvider.ConfigureResult.NOT_READY;
    }

    public void fadeOutSelectedItemMiniDetails() {
        final boolean enabledCrossFade = LauncherLibrarySettings.getInstance().getCrossFadeMiniDetails();
        if (enabledCrossFade) {
            if (mFadeInTransition.isAnimatingViewAtPosition(mSelectedPosition)) {
                mFadeInTransition.cancel();
            }
            // mSelectedItem may be null here; the transition then only animates alpha and sends no
            // hidden notification.
            mFadeOutTransition.initialize(mSelectedItem, mSelectedPosition, 0f, FADE_OUT_DURATION_MS);
        } else {
            mMiniDetailsContainer.setViewVisibility(mSelectedPosition, View.INVISIBLE);
        }
        mFadeInAnimationPending = false;
    }

    /**
     * Full reset of selection, animations, the posted fade-in and the view cache, so the next
     * settled selection configures and fades in from scratch.
     */
    public void clearMiniDetails() {
        mSelectedItem = null;
        mSelectedPosition = NO_SELECTION;
        mFadeInTransition.cancel();
        mFadeOutTransition.cancel();
        mHandler.removeCallbacks(mFadeInTask);
        mMiniDetailsViews.clear();

        final MiniDetailsContainer miniDetailsContainer = getMiniDetailsContainer();
        if (miniDetailsContainer != null) {
            // Hides the first two container views by index; it does not depend on which positions
            // they were last showing.
            miniDetailsContainer.hideView(0);
            miniDetailsContainer.hideView(1);
        }
    }

    @Override
    public void onCarouselViewAdded(CarouselView<?> carouselView) {
        // The mini details adapter used with the carousel may have changed and the
        // layout might have changed.  Reset the selection state and re-synchronize
        // the mini details.
        clearMiniDetails();
    }

    @Override
    public void onCarouselViewRemoved(CarouselView<?> carouselView) {
        // The old carousel has been detached but the mini details might still be referring
        // to it.  Clear it for now.
        clearMiniDetails();
    }

    @Override
    public void onCarouselItemsChanged(CarouselView<?> carouselView) {
        clearMiniDetails();
    }

    @Override
    public void onCarouselItemAdded(CarouselView<?> carouselView, int position) {
        mMiniDetailsViews.clear();

        // If we add a new item to the carousel, we don't want to hang on to any old views.
        // The carousel can add a view to itself, and move the selection without issuing an
        // onCarouselItemsChanged if that was added at the front of the carousel. If we didn't
        // clear the cache here, mini details would not update for that new-focused item.
    }

    @Override
    public void onCarouselItemRemoved(CarouselView<?> carouselView, int position) {
        // If the carousel or its adapter is null, nothing is reset.
        if (carouselView != null) {
            final CarouselAdapter adapter = carouselView.getAdapter();
            if (adapter != null) {
                if (adapter.isEmpty()) {
                    // Clear the mini details since the adapter is empty.
                    // This will reset state so that changes in position do not cause animations
                    // when the adapter's contents change completely.
                    clearMiniDetails();
                } else {
                    // An item was removed, so the listener's item may be stale.
                    mMiniDetailsListener.mItem = null;
                    // Clear the views cache since the positions of the remaining items may have changed
                    mMiniDetailsViews.clear();
                }
            }
        }
    }

    @Override
    public boolean onCarouselKeyDown(CarouselView<?> carouselView, View itemView,
                                     int position, int keyCode, KeyEvent keyEvent) {
        if (carouselView != null) {
            final CarouselAdapter carouselAdapter = carouselView.getAdapter();
            final IMiniDetailsProvider item = (IMiniDetailsProvider) carouselAdapter.getItem(position);
            if (item != null && getMiniDetailsContainer() != null && getMiniDetailsContainer().getVisibility() == View.VISIBLE) {
                // Set before forwarding, so any enter, leave or click callback fired by this key
                // refers to this carousel, cover and item.
                mMiniDetailsListener.setData(carouselView, itemView, item);
                return getMiniDetailsContainer().handleKeyDown(carouselView.getContext(), keyCode, keyEvent, mMiniDetailsListener);
            }
        }
        return false;
    }

    @Override
    public void onCarouselItemSetup(CarouselView<?> carouselView,
                                    View itemView, int position, float selectAmount, float focusAmount) {
        // Runs per item, and does three things: fades out when the selection moves away, starts a
        // fade-in once the new selection settles, and dims the cover while its mini details hold
        // focus.
        if (carouselView == null) return;

        final IMiniDetailsProvider<ViewType> item = (IMiniDetailsProvider) carouselView.getAdapter().getItem(position);
        // True only while an item is tracked and the carousel's selected position no longer
        // matches it.
        final boolean selectionMoved = mSelectedPosition != NO_SELECTION
                && mSelectedPosition != carouselView.getSelectedItemPosition();

        // For example, with position 3 tracked and the carousel now selecting 4, the first setup
        // call with selectAmount below 1 fades out position 3 and clears the selection, which lets
        // the block below pick up position 4.
        if (selectionMoved && selectAmount < 1f) {
            // The selected item position moved and its restoring its scale so
            // stop the mini details animation and hide the mini details now.
            mHandler.removeCallbacks(mFadeInTask);
            fadeOutSelectedItemMiniDetails();
            mSelectedItem = null;
            mSelectedPosition = NO_SELECTION;
        }

        // Starting needs a provider item, no tracked selection, a selection amount above the
        // threshold, this item being the carousel's selected one, no long scroll in progress and a
        // shown container.
        final boolean canStartMiniDetails = item != null
                && mSelectedPosition == NO_SELECTION
                && selectAmount > FADE_IN_SELECTION_THRESHOLD
                && position == carouselView.getSelectedItemPosition()
                && !carouselView.isLongScrolling()
                && mMiniDetailsContainer.isShown();
        if (canStartMiniDetails) {
            mSelectedItem = item;
            mSelectedPosition = position;

            mMiniDetailsListener.setData(carouselView, itemView, item);
            // Posted rather than called directly, so a selection change before the task runs can
            // cancel it.
            mHandler.postDelayed(mFadeInTask, FADE_IN_DELAY_MS);
        }

        // Each setup call while this position's mini details view has focus moves the cover's dim
        // amount halfway toward 1, for example 0 to 0.5 and then 0.75.
        final View miniDetails = mMiniDetailsViews.get(position);
        if (miniDetails != null
                && miniDetails.isFocused()
                && itemView instanceof ICarouselItemView) {
            ICarouselItemView cover = (ICarouselItemView) itemView;
            cover.setDimmedAmount((cover.getDimmedAmount() + 1f) * 0.5f);
        }
    }

    @Override
    public void onCarouselItemUpdate(CarouselView<?> carouselView, View view, int position) {
        CarouselAdapter adapter = carouselView.getAdapter();
        if (adapter != null) {
            // For the tracked position the item is fetched again and reconfigured with force, so
            // updated data replaces the cached view's contents.
            if (position == mSelectedPosition) {
                mSelectedItem = (IMiniDetailsProvider) adapter.getItem(position);
                if (mMiniDetailsContainer != null && mMiniDetailsContainer.areChildrenAttached()) {
                    configureMiniDetails(mSelectedItem, position, true);
                }
            } else {
                // An item in the carousel that is not the selected mini details item has changed.
                // Remove this View from the cache of mini details views, so that next time we request
                // an item info, we will get the latest.
                mMiniDetailsViews.remove(position);
            }
        }
    }

    /**
     * @see {@link MiniDetailsContainer.OnChildrenAttachedListener}.
     */
    public void onChildViewsAttached() {
        // Retries only when there is a selected item and a fade-in is still pending.
        if (mSelectedItem != null && mFadeInAnimationPending) {
            fadeInSelectedItemMiniDetails();
        }
    }

    /**
     * Gets the style string associated with the mini details manager.
     *
     * @return The style string, or null if not set.
     */
    public String getStyle() {
        return mStyle;
    }

    /**
     * Sets the mini details style string.
     *
     * @param style The style string, or null if not set.
     */
    public void setStyle(String style) {
        mStyle = style;
    }

    public MiniDetailsContainer getMiniDetailsContainer() {
        return mMiniDetailsContainer;
    }

    protected void setMiniDetailsContainer(MiniDetailsContainer miniDetailsContainer) {
        // clearMiniDetails runs after the assignment, so the hideView calls act on the new
        // container.
        mMiniDetailsContainer = miniDetailsContainer;
        clearMiniDetails();
        mFadeInAnimationPending = false;

        if (mMiniDetailsContainer != null) {
            // If the children are not attached yet, the listener is registered so that a later
            // fade-in request can be retried once they attach.
            if (mMiniDetailsContainer.areChildrenAttached()) {
                mOnMiniDetailsChildrenAttachedListener.onChildrenAttached();
            } else {
                mMiniDetailsContainer.setOnChildrenAttachedListener(mOnMiniDetailsChildrenAttachedListener);
            }
        }
    }

    public void setMiniDetailsViews(View[] views) {
        // Requires a non-null container.
        getMiniDetailsContainer().setViews(views);
    }

    /**
     * Animates the alpha of the mini details view at a position, one frame at a time.
     */
    private class Transition implements Runnable {
        protected float mStartAlpha;
        protected float mEndAlpha;
        /**
         * Duration in ms of a full alpha swing between 0 and 1; mDuration scales it by the
         * distance actually travelled.
         */
        protected float mMaxDuration;
        protected float mDuration;

        /**
         * Guards cancel so layer type and callbacks are only reset for a transition that is
         * running.
         */
        private boolean mAnimating = false;
        private int mPosition = NO_SELECTION;
        /**
         * Elapsed milliseconds since start, kept within 0 to mDuration.
         */
        private float mTimer = 0f;
        private long mLastVSyncNanos = 0;
        private IMiniDetailsProvider<ViewType> mItem = null;

        public int getPosition() {
            return mPosition;
        }

        public void initialize(IMiniDetailsProvider<ViewType> item, int position, float endAlpha, float maxDuration) {
            // Cancelling first restores the old view's layer type and removes its queued frame
            // before position and item are overwritten.
            cancel();

            mItem = item;
            mPosition = position;

            mStartAlpha = getMiniDetailsContainer().getViewAlpha(position);
            mEndAlpha = endAlpha;

            mMaxDuration = maxDuration;
            // For example, from alpha 0.4 to 1 with a maximum of 150 ms this gives 0.6 × 150 = 90
            // ms, so partial fades keep the same speed.
            mDuration = Math.abs(mEndAlpha - mStartAlpha) * mMaxDuration;

            start();
        }

        public void start() {
            // When the view is already at the target alpha the duration is zero, and no frame is
            // scheduled.
            if (mDuration > 0f) {
                mAnimating = true;
                mTimer = 0f;
                mLastVSyncNanos = FrameTime.getNanos();
                // A hardware layer is used only while animating; both cancel and the final frame
                // set it back to NONE.
                getMiniDetailsContainer().setViewLayerType(mPosition, View.LAYER_TYPE_HARDWARE);
                scheduleFrame();
            }
        }

        public void cancel() {
            // Cancelling leaves the view at whatever alpha the last frame set.
            if (mAnimating) {
                getMiniDetailsContainer().setViewLayerType(mPosition, View.LAYER_TYPE_NONE);
                mHandler.removeCallbacks(this);
                mAnimating = false;
            }
        }

        public boolean isAnimatingViewAtPosition(int position) {
            return mAnimating && mPosition != NO_SELECTION
                    && mMiniDetailsContainer.getView(mPosition) == mMiniDetailsContainer.getView(position);
        }

        @Override
        public void run() {
            final long lastVSyncNanos = FrameTime.getNanos();
            // Elapsed time in milliseconds
            mTimer += (lastVSyncNanos - mLastVSyncNanos) / 1e6f;
            // Clamping keeps the last frame exactly at mDuration and stops the timer going
            // negative.
            mTimer = Math.max(0, Math.min(mTimer, mDuration));
            mLastVSyncNanos = lastVSyncNanos;

            if (mDuration == 0f && !Utils.isUserBuild()) {
                throw new AssertionError("mDuration was zero during Transition!");
            }
            final float t = mTimer / mDuration;
            // Linear interpolation; in the 90 ms example, at 45 ms t is 0.5 and alpha is 0.4 + 0.5
            // × 0.6 = 0.7.
            final float alpha = mStartAlpha + t * (mEndAlpha - mStartAlpha);
            getMiniDetailsContainer().setViewAlpha(mPosition, alpha);

            if (mItem != null) {
                // On a fade-out the final frame has t equal to 1, giving alpha exactly 0, so the
                // item hears once that its details are hidden.
                if (alpha == 0f) {
                    mItem.onMiniDetailsHidden();
                }
            }

            if (mTimer < mDuration) {
                scheduleFrame();
            } else {
                getMiniDetailsContainer().setViewLayerType(mPosition, View.LAYER_TYPE_NONE);
                mAnimating = false;
            }
        }

        protected void scheduleFrame() {
            // Re-posts itself with a 1 ms delay until the timer reaches the duration.
            mHandler.postDelayed(this, 1);
        }
    }

    private IMiniDetailsProvider.ConfigureResult configureMiniDetails(IMiniDetailsProvider item, int position, boolean force) {
        // SUCCESS is returned unchanged when nothing is configured, for example with a null item
        // or a container that is not visible.
        IMiniDetailsProvider.ConfigureResult result = IMiniDetailsProvider.ConfigureResult.SUCCESS;

        if (item != null && getMiniDetailsContainer() != null
                && getMiniDetailsContainer().getVisibility() == View.VISIBLE) {
            View miniDetails = mMiniDetailsViews.get(position);
            // The provider is asked again only when no view is cached for this position or the
            // caller forces a refresh.
            if (null == miniDetails || force) {
                miniDetails = getMiniDetailsContainer().getView(position);
                miniDetails.setTag(null);

                if (miniDetails instanceof DynamicMiniDetailsView) {
                    ((DynamicMiniDetailsView) miniDetails).setMiniDetailsProvider(item);
                } else if (miniDetails instanceof MiniDetailsView) {
                    ((MiniDetailsView) miniDetails).setMiniDetailsProvider(item);
                }

                // The container view may have been cached under another position; that stale entry
                // is removed so the view maps to one position only.
                int oldIndex = mMiniDetailsViews.indexOfValue(miniDetails);
                if (oldIndex >= 0) {
                    mMiniDetailsViews.removeAt(oldIndex);
                }

                result = item.configureMiniDetails((IMiniDetailsView) miniDetails);
                switch (result) {
                    case SUCCESS:
                        miniDetails.setVisibility(View.VISIBLE);
                        // Only successfully configured views are cached, so NOT_READY and
                        // NO_MINI_DETAILS are retried on the next call.
                        mMiniDetailsViews.put(position, miniDetails);
                        ((IMiniDetailsView) miniDetails).onConfigured();
                        break;
                    case NO_MINI_DETAILS:
                        // Clearing the listener's item stops focus and click callbacks from
                        // reaching an item that has no mini details.
                        mMiniDetailsListener.mItem = null;
                        getMiniDetailsContainer().hideView(position);
                        break;
                    case NOT_READY:
                        getMiniDetailsContainer().hideView(position);
                        break;
                    default:
                        break;
                }
            }

            // Runs on the cached path too, so the item hears that its details are shown on every
            // successful fade-in.
            if (miniDetails != null && result == IMiniDetailsProvider.ConfigureResult.SUCCESS) {
                item.onMiniDetailsShown((IMiniDetailsView) miniDetails);
            }
        }

        return result;
    }

    private final Runnable mFadeInTask = new Runnable() {
        @Override
        public void run() {
            fadeInSelectedItemMiniDetails();
        }
    };

    /**
     * Shares the pending flag with onChildViewsAttached, but retries without checking that an item
     * is selected.
     */
    private final MiniDetailsContainer.OnChildrenAttachedListener mOnMiniDetailsChildrenAttachedListener = new MiniDetailsContainer.OnChildrenAttachedListener() {
        @Override
        public void onChildrenAttached() {
            if (mFadeInAnimationPending) {
                fadeInSelectedItemMiniDetails();
            }
        }
    };

    /**
     * Receives focus and click events from the container's views and passes them to the current
     * item, dimming the cover while focus is inside the mini details.
     */
    private class MiniDetailsListener implements IMiniDetailsListener {
        /**
         * Left public so the manager can clear it when an item is removed or has no mini details.
         */
        public IMiniDetailsProvider mItem = null;
        private CarouselView mCarouselView = null;
        private View mCoverView = null;

        public void setData(CarouselView carouselView, View coverView, IMiniDetailsProvider item) {
            mCarouselView = carouselView;
            mCoverView = coverView;
            mItem = item;
        }

        @Override
        public void onEnterMiniDetails(View content, int id, View sender) {
            if (mCoverView instanceof ICarouselItemView) {
                ICarouselItemView cover = (ICarouselItemView) mCoverView;
                // Moves the dim amount halfway toward 1, the same formula onCarouselItemSetup uses
                // while focus stays inside.
                cover.setDimmedAmount((1f + cover.getDimmedAmount()) * 0.5f);
            }
            if (mItem != null) {
                mItem.onMiniDetailsFocusChange((IMiniDetailsView) content, id, sender, mCarouselView);
            }
            if (mCarouselView != null) {
                mCarouselView.requestUpdate();
            }
        }

        @Override
        public void onLeaveMiniDetails(View content, int id, View sender) {
            if (mCoverView instanceof ICarouselItemView) {
                ICarouselItemView cover = (ICarouselItemView) mCoverView;
                // Leaving restores full brightness and replays the decorated cover's focused
                // animation.
                cover.setDimmedAmount(0f);
            }
            if (mCoverView instanceof DecoratedCoverView) {
                ((DecoratedCoverView) mCoverView).playFocusedAnimation();
            }
            if (mItem != null) {
                mItem.onMiniDetailsFocusChange((IMiniDetailsView) content, id, sender, mCarouselView);
            }
            if (mCarouselView != null) {
                mCarouselView.requestUpdate();
            }
        }

        @Override
        public void onMiniDetailsItemClicked(View content, int id, View sender) {
            // Button clicks reach the item only while one is set.
            if (mItem != null) {
                mItem.onMiniDetailsButtonClick((IMiniDetailsView) content, id, sender);
            }
        }
    }
}
