package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsProvider;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.carousel.minidetails.MiniDetailsManager;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.input.KeyboardActionHandler;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.PseudoVisibilityUtils;
import com.amazon.tv.util.Utils;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Frame layout that skips standard layout. The active layout's rows are measured and positioned
 * inside onDraw(). Children are hidden through pseudo-visibility, and focus is tracked in
 * mIsFocused rather than through framework focus.
 */
public class DynamicMiniDetailsView extends FrameLayoutLTR implements IMiniDetailsView {

    private static final String TAG = DynamicMiniDetailsView.class.getSimpleName();

    private static final int METADATA_ROW_INDEX = 1;
    private static final int DESCRIPTION_ROW_INDEX = 3;

    private static final int MAX_DESCRIPTION_LINES = 3;

    // Tag values that mark a view as focusable or non-focusable
    private static final Boolean VIEW_FOCUSABLE = true;
    /**
     * These exact instances are stored as tags and compared by identity in getViewIsFocusable().
     */
    private static final Boolean VIEW_NONFOCUSABLE = false;

    // Alpha values used to dim buttons when the view is focused or nonfocused
    private static final float ALPHA_NO_FOCUS = 0.8f;
    private static final float ALPHA_MAX = 1.0f;
    private static final float ALPHA_MIN = 0.0f;

    // Dimensions for the metadata/description text
    private int mMetadataHeight;
    private int mDescriptionLineHeight;
    private int mDescriptionLineDescent;

    private final ActionHandler mActionHandler = new ActionHandler();

    private boolean mIsPositioning;  /* Set while positioning, to suppress child invalidation */
    private boolean mIsFocused = false;  /* Focus state of this view/container */

    // Default layout params, shared between all child views
    private static FrameLayout.LayoutParams sLayoutParams;

    // All layouts currently associated with this view
    private final ArrayList<Layout> mLayouts = new ArrayList<Layout>();

    // Layout currently being displayed
    private Layout mActiveLayout;

    // Maps the resource IDs to a sparse array of views, where
    // the IDs are mapped to the views themselves.
    // SparseArray<ResourceID, SparseArray<ViewID, View>>
    private final SparseArray<SparseArray<View>> mInflatedResources = new SparseArray<SparseArray<View>>();

    // Provider and parent manager of this view
    private IMiniDetailsProvider mMiniDetailsProvider;
    private MiniDetailsManager mMiniDetailsManager;

    private final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter(1.0f);

    /**
     * Constructor for Java creation
     * @param context
     */
    public DynamicMiniDetailsView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor for XML inflation
     */
    public DynamicMiniDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor for inflation with a default style
     */
    public DynamicMiniDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only this constructor sets the manager. Other paths need setMiniDetailsManager() before
     * getStyle() or before async inflation completes.
     */
    public DynamicMiniDetailsView(Context context, MiniDetailsManager mgr) {
        super(context);
        setMiniDetailsManager(mgr);
        init();
    }

    private void init() {
        Resources r = getResources();
        mMetadataHeight = r.getDimensionPixelSize(R.dimen.mini_detail_metadata_height);
        mDescriptionLineHeight = r.getDimensionPixelSize(R.dimen.mini_detail_description_line_height);
        mDescriptionLineDescent = r.getDimensionPixelSize(R.dimen.mini_detail_description_line_descent);

        // ensures that onDraw gets called
        setWillNotDraw(false);
    }

    public void setMiniDetailsManager(MiniDetailsManager mgr) {
        mMiniDetailsManager = mgr;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // All layout params are shared amongst all
        // child views. As such, there is no need to
        // create a new layout params as long as the
        // default layout params be static and shared.
        LayoutParams result = sLayoutParams;
        // One static params instance is shared by every default-params child in the process, so it
        // must never be mutated.
        if (result == null) {
            result = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            sLayoutParams = result;
        }

        return result;
    }

    /*
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mW = MeasureSpec.getMode(widthMeasureSpec);
        int mH = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY and AT_MOST are both accepted, and their size is taken as is. Only UNSPECIFIED
        // is refused.
        if (mW == MeasureSpec.UNSPECIFIED || mH == MeasureSpec.UNSPECIFIED) {
            // A size MUST be provided to this view.
            //
            throw new InvalidParameterException("MeasureSpec.UNSPECIFIED not supported for mini details");
        }

        // Accept the width and height provided. Set our size to fill the parent. It's up to
        // the MiniDetailsManager to implement the mini details view to fit the desired dimensions.
        //
        setMeasuredDimension(w, h);
    }

    /*
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// We override this method to prevent 'this' from doing any layout positioning.
    	// We use onDraw() to make sure all measuring has been done for the locked width/height.
    }

    /**
     * Layout requests from children are turned into a redraw of this view, because all positioning
     * happens in onDraw(). This view never forwards a layout request to its parent, so its own
     * onMeasure() only runs again when the parent lays out.
     */
    @Override
    public void requestLayout() {
        invalidate();
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // While positionViews() runs, each child.layout() call can invalidate up the tree.
        // Returning null stops that walk because this view is already drawing the frame.
        if (!mIsPositioning) {
            return super.invalidateChildInParent(location, dirty);
        } else {
            // ignore -- we'll be drawing next frame
            return null;
        }
    }

    /*
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // Children are positioned before super.onDraw() and the child drawing that follows it, so
        // every frame draws with the bounds computed from the current text and visibility.
        positionViews();
        super.onDraw(canvas);
    }

    /*
     * @see android.view.ViewGroup#drawChild(android.graphics.Canvas, android.view.View,
     * long)
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        // Hidden children remain attached with their normal View visibility. Only the
        // pseudo-visibility flag keeps them from being drawn.
        return PseudoVisibilityUtils.getViewIsVisible(child) && super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Helper method to minimize code duplication in {@link #positionViews()}.
     * .
     * @param view The view to measure
     * @param defaultWidthSpec The default measurement spec for the width, used if the lp doesn't specify otherwise
     * @param defaultHeightSpec The default measurement spec for the height, used if the lp doesn't specify otherwise
     */
    private void measureView(final View view, final int defaultWidthSpec, final int defaultHeightSpec) {
        if (view == null) {
            return;
        }

        View child = view;

        final FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)child.getLayoutParams());
        // Only explicit pixel sizes (>= 0) become EXACTLY specs. MATCH_PARENT and WRAP_CONTENT are
        // negative and use the default spec. Example: width 120 gives EXACTLY 120.
        int widthSpec = (lp != null && lp.width >= 0) ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : defaultWidthSpec;
        int heightSpec = (lp != null && lp.height >= 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : defaultHeightSpec;

        child.measure(widthSpec, heightSpec);
    }

    /**
     * Measures and positions the views of the active layout row by row.
     * The description row (indexed at {@value #DESCRIPTION_ROW_INDEX}) advances by the height of
     * its lines, the metadata row by the fixed metadata height.
     */
    private void positionViews() {
        if (!isActiveLayoutAttached()) {
            return;
        }

        mIsPositioning = true;
        try {
            final int widthSize = getMeasuredWidth();
            final int heightSize = getMeasuredHeight();
            // AT_MOST with this view's full size lets any child take up to the whole view,
            // whatever its horizontal position.
            final int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            final int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);

            // Measure the description first so that its line count is known
            final MiniDescriptionTextView descriptionView = mActiveLayout.getDescriptionView();

            // The description is measured before the row loop so its line count reflects the
            // current width. The row loop skips re-measuring it.
            if (PseudoVisibilityUtils.getViewIsVisible(descriptionView)) {
                measureView(descriptionView, widthSpec, heightSpec);
            }

            int descriptionHeight = 0;
            if (descriptionView != null) {
                int descriptionLineCount = descriptionView.getLineCount();
                // A line count of zero means the text has not been laid out yet, so the height is
                // estimated from the maximum line count.
                if (descriptionLineCount == 0) {
                    // View is not laid out yet, go with max lines
                    if (PseudoVisibilityUtils.getViewIsVisible(descriptionView)) {
                        descriptionLineCount = descriptionView.getMaxLines();
                    } else {
                        descriptionLineCount = descriptionView.getMaxLines();
                    }
                }

                // Example: 3 lines at a 30px line height with a 6px descent gives 3 * 30 + 6 =
                // 96px.
                descriptionHeight = descriptionLineCount * mDescriptionLineHeight + mDescriptionLineDescent;
            }

            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();

            int rowTop, rowBottom, rowHeight;
            int verticalOffset = paddingTop;
            int verticalCenterOffset = 0;

            final Layout theLayout = mActiveLayout;
            final LayoutSpec theSpec = theLayout.getSpec();
            final int[][] rows = theSpec.getRows();
            for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                // rowBottom grows to the tallest visible child including its vertical margins. A
                // row with none stays at rowTop.
                rowTop = rowBottom = verticalOffset;

                // 1) Measure
                final int[] row = rows[rowIndex];
                for (int columnIndex = 0; columnIndex < row.length; columnIndex++) {
                    final int id = row[columnIndex];

                    View child = theLayout.getView(id);
                    if (child != null) {
                        if (PseudoVisibilityUtils.getViewIsVisible(child)) {
                            if (child != descriptionView) {
                                measureView(child, widthSpec, heightSpec);
                            }

                            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();

                            final int autoMargin = (lp == null) ? 0 :
                                lp.topMargin + lp.bottomMargin;

                            // Add the margins
                            rowBottom = Math.max(rowBottom, (rowTop + child.getMeasuredHeight() + autoMargin));
                        } else {
                            // Hidden children collapse to an empty rect so old bounds do not
                            // remain.
                            child.layout(0, 0, 0, 0);
                        }
                    }
                }

                // A row with no visible height is skipped entirely and adds no vertical offset.
                if (rowTop == rowBottom) {
                    continue;
                }

                // Determine our rows' dimensions
                switch (rowIndex) {
                // The metadata row uses a fixed height regardless of its content. Children are
                // centred in it, and the offset advances by exactly that height.
                case METADATA_ROW_INDEX:
                    rowHeight = mMetadataHeight;
                    verticalCenterOffset = rowHeight;
                    break;

                // Description children are centred in their measured height, but the offset
                // advances by the height derived from the line count.
                case DESCRIPTION_ROW_INDEX:
                    rowHeight = rowBottom - rowTop; // Calculated from above
                    verticalCenterOffset = descriptionHeight;
                    break;

                default:
                    rowHeight = rowBottom - rowTop;
                    verticalCenterOffset = rowHeight;
                    break;
                }

                // 2) Position
                int horizontalOffset = paddingLeft;
                for (int columnIndex = 0; columnIndex < row.length; columnIndex++) {
                    final View child = theLayout.getView(row[columnIndex]);
                    if (PseudoVisibilityUtils.getViewIsVisible(child)) {
                        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
                        // Visible children must carry non-null FrameLayout.LayoutParams here.
                        // Unlike the measure pass, there is no null check.
                        horizontalOffset += lp.leftMargin;

                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();

                        // Centres the child in the row. Example: rowHeight 40 and childHeight 30
                        // give a 5px shift. A child taller than the row gets a negative shift.
                        int top = lp.topMargin + verticalOffset + ((int)((rowHeight - childHeight) * 0.5f));
                        int left = horizontalOffset;

                        int bottom = top + childHeight;
                        int right = left + childWidth;

                        child.layout(left, top, right, bottom);

                        // Update the horizontal offset
                        horizontalOffset += childWidth + lp.rightMargin;
                    }
                }

                // The advance can differ from rowHeight in the metadata and description rows.
                verticalOffset += verticalCenterOffset;
            }
        } finally {
            // The flag is cleared even if a measure throws, otherwise all later child
            // invalidations would be dropped.
            mIsPositioning = false;
        }
    }

    @Override
    public boolean isFocused() {
        return mIsFocused;
    }

    /**
     * Dimming is updated only when the state changes, and only for row 0. The active spec needs at
     * least one row.
     */
    private void setFocusImpl(boolean focused) {
        boolean focusChanged = (mIsFocused != focused);

        mIsFocused = focused;

        if (focusChanged && mActiveLayout != null && mActiveLayout.isAttached()) {
            int[][] rows = mActiveLayout.getSpec().getRows();
            for (int i = 0; i < rows[0].length; i++) {
                View view = mActiveLayout.getView(rows[0][i]);
                if (view != null) {
                    updateButtonDimming(view, focused);
                }
            }
        }
    }

    /**
     * Utility method that applies a gradient of dimming to a button view
     */
    private void updateButtonDimming(View v, boolean isWindowFocused) {
        float alphaAmount;

        if (isWindowFocused) {
            // Mini-details is focused
            boolean viewFocusable = getViewIsFocusable(v, true);
            if (viewFocusable) {
                // Focusable views are not dimmed
                alphaAmount = ALPHA_MAX;
            } else {
                // Non-focusable views use a configurable alpha when the window is focused
                alphaAmount = getViewNoFocusAlpha(v, ALPHA_MAX);
            }
        } else {
            // Dim when not focused
            alphaAmount = getViewNoFocusAlpha(v, ALPHA_NO_FOCUS);
        }
        // Example: unfocused with no alpha tag gives alpha 0.8 and a dimmed amount of 0.2.
        // Focusable views while focused get 0.
        mDimmingColorFilter.setDimmedAmount(ALPHA_MAX - alphaAmount);

        // One filter instance serves every button, and its amount is set right before each read.
        ColorFilter cf = mDimmingColorFilter.getColorFilter();

        if (v instanceof FontableButton) {
            // Set this color filter on the text
            ((FontableButton)v).setColorFilter(cf);
        }

        // Set this color filter on the background
        v.getBackground().setColorFilter(cf);
    }

    /**
     * Replaces the framework's collection of focusables. focusableMode is ignored, and only spec
     * buttons are offered.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!isActiveLayoutAttached()) {
            return;
        }

        final LayoutSpec theSpec = mActiveLayout.getSpec();
        final MiniDescriptionTextView descriptionView = mActiveLayout.getDescriptionView();

        // focusableMode is ignored
        if ((direction == View.FOCUS_DOWN) || (direction == View.FOCUS_UP)) {
            final int[][] rows = theSpec.getRows();
            for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                final int[] row = rows[rowIndex];
                for (int columnIndex = 0; columnIndex < row.length; columnIndex++) {
                    final View view = mActiveLayout.getView(row[columnIndex]);
                    if (view == null || !theSpec.isButton(view.getId())) {
                        continue;
                    }

                    if (getViewIsVisible(view)) {
                        // The description view can only get focus, when it's ellipsized
                        // and shows a guillemet.
                        final boolean viewFocusable = (view != descriptionView) ?
                            getViewIsFocusable(view, true) :
                            (descriptionView.isEllipsized() && descriptionView.isUseGuillemet());

                        if (viewFocusable) {
                            views.add(view);
                            // For up and down, only the first focusable button of each row is
                            // offered, so vertical moves land on that view of a row.
                            break;
                        }
                    }
                }
            }
        } else {
            // Left, right and other directions offer all focusable buttons in spec order, never
            // the description.
            final int[] buttons = theSpec.getButtons();
            for (int i = 0; i < buttons.length; i++) {
                final View view = mActiveLayout.getView(buttons[i]);
                if (view == null || (view == descriptionView)) {
                    continue;
                }

                if (getViewIsVisible(view) && getViewIsFocusable(view, true)) {
                    views.add(view);
                }
            }
        }
    }

    /**
     * The number of lines taken up by the description depends on the metadata row above it:
     * when any view in that row is visible, the description gets one line less.
     */
    public void updateDescriptionMaxLines() {
        if (!isActiveLayoutAttached()) {
            return;
        }

        MiniDescriptionTextView mdtView = mActiveLayout.getDescriptionView();
        if (mdtView == null) {
            return;
        }

        int maxNumLines = MAX_DESCRIPTION_LINES;

        // DESCRIPTION_ROW_INDEX - 2 is row 1, the metadata row. The spec needs at least two rows,
        // and the result is 3 or 2 lines.
        final int[] row1 = mActiveLayout.getSpec().getRows()[DESCRIPTION_ROW_INDEX - 2];
        for (int i = 0; i < row1.length; i++) {
            final View view = mActiveLayout.getView(row1[i]);
            if (view != null && PseudoVisibilityUtils.getViewIsVisible(view)) {
                maxNumLines -= 1;
                break;
            }
        }

        // Relayout is forced only when the limit actually changes.
        if (mdtView.getMaxLines() != maxNumLines) {
            mdtView.setMaxLines(maxNumLines);
            mdtView.forceLayout();
            mdtView.invalidate();
        }
    }

    private static void setViewIsFocusable(View view, boolean focusable) {
        if (view != null) {
            view.setTag(R.id.mini_details_view_focusable_tag,
                focusable ? VIEW_FOCUSABLE : VIEW_NONFOCUSABLE);
        }
    }

    private static boolean getViewIsFocusable(View view, boolean isFocusableDefault) {
        if (view != null) {
            Object tag = view.getTag(R.id.mini_details_view_focusable_tag);
            if (tag != null) {
                // The comparison is by reference, so only tags stored through setViewIsFocusable()
                // are reliably read as focusable.
                isFocusableDefault = (tag == VIEW_FOCUSABLE);
            }
        }

        return isFocusableDefault;
    }

    private static float getViewNoFocusAlpha(View view, float defaultAlpha) {
        if (view != null) {
            Object tag = view.getTag(R.id.mini_details_view_alpha_no_focus_tag);
            if (tag != null) {
                // The tag must be a Float, which is all setViewNoFocusAlpha() stores.
                defaultAlpha = (Float)tag;
            }
        }

        return defaultAlpha;
    }

    private static void setViewNoFocusAlpha(View view, float alpha) {
        if (view != null) {
            // Values outside [0, 1] clear the tag, so reads fall back to the caller's default.
            // Example: 1.5 clears it.
            view.setTag(R.id.mini_details_view_alpha_no_focus_tag,
                (alpha >= ALPHA_MIN && alpha <= ALPHA_MAX) ? Float.valueOf(alpha) : null);
        }
    }

    /**
     * Sets the text on the given view and shows it, or hides it if {@code text} is NULL
     */
    public void setText(final TextView view, final CharSequence text) {
        // Null hides the view but leaves its old text in place.
        if (text == null) {
            PseudoVisibilityUtils.setViewIsVisible(view, false);
        } else {
            // Unchanged text is not set again. forceLayout() makes the next measure in
            // positionViews() do full work even though the spec is unchanged.
            if ((view != null) && !text.equals(view.getText())) {
                    view.setText(text);
                    view.forceLayout();
            }

            PseudoVisibilityUtils.setViewIsVisible(view, true);
        }
    }

    public boolean getViewIsVisible(View view) {
        return PseudoVisibilityUtils.getViewIsVisible(view);
    }

    public void setViewVisibility(View view, boolean isVisible) {
        PseudoVisibilityUtils.setViewIsVisible(view, isVisible);
    }

    /**
     * Sets the visibility of all of the children to FALSE.
     */
    public void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            PseudoVisibilityUtils.setViewIsVisible(child, false);
        }
    }

    public void setButtonIsFocusable(int viewId, boolean focusable) {
        setViewIsFocusable(getView(viewId), focusable);
    }

    public void setButtonNoFocusAlpha(int viewId, float value) {
        View view = getView(viewId);
        setViewNoFocusAlpha(view, value);
        // The new alpha is applied right away with the current focus state, if the view is there.
        if (view != null) {
            updateButtonDimming(view, mIsFocused);
        }
    }

    public void setButtonIsVisible(int id, boolean visible) {
        View view = getView(id);
        if (visible != PseudoVisibilityUtils.getViewIsVisible(view)) {
            PseudoVisibilityUtils.setViewIsVisible(view, visible);
            // Invalidating is enough, since positions are recomputed in onDraw().
            invalidate(); // We'll re-position during onDraw()
        }
    }

    /**
     * Sets text on the given button
     * @param viewId The view to set the text on
     * @param text The text to set
     */
    public void setButtonText(int viewId, CharSequence text) {
        final Button button = (Button)getView(viewId);

        if (button != null) {
            button.setText(text);
        }
    }

    /**
     * Sets text on the given description view
     * Hides the description if {@code text} is NULL
     * @param view The view to set the text on
     * @param useGuillemet If TRUE, a guillemet is appended to EllipsizedText when necessary
     * @param text The text to set
     */
    public void setDescriptionText(MiniDescriptionTextView view, boolean useGuillemet, CharSequence text) {
        view.setUseGuillemet(useGuillemet);
        setDescriptionTextImpl(view, text);
    }

    private void setDescriptionTextImpl(MiniDescriptionTextView view, CharSequence text) {
        view.setText(text);
        PseudoVisibilityUtils.setViewIsVisible(view, (text != null));
    }

    /**
     * Sets text on the given description view
     * Shows a guillemet when the text does not fit in the display area
     * @param view The view to set the text on
     * @param text The text to set
     */
    public void setEllipsizedText(MiniDescriptionTextView view, CharSequence text) {
        view.setUseGuillemet(true);
        // The full text also serves as read-more text, and a generator from an earlier call is
        // cleared.
        view.setReadMoreText(text);
        setDescriptionTextImpl(view, text);

        view.setReadMoreTextGenerator(null);
    }

    public void setEllipsizedText(MiniDescriptionTextView view, CharSequence text,
            MiniDescriptionTextView.ReadMoreTextGenerator gen) {
        if (view != null) {
            view.setUseGuillemet(true);
            view.setReadMoreTextGenerator(gen);
            setDescriptionTextImpl(view, text);
        }
    }

    /**
     * Forces the description view to be ellipsized
     * @param forceEllipsized TRUE to force, FALSE is default
     */
    public void setForceEllipsized(boolean forceEllipsized) {
        if (isActiveLayoutAttached()) {
            // The active layout must have a description view.
            mActiveLayout.getDescriptionView().setForceEllipsized(forceEllipsized);
        }
    }

    public void takeFocus() {
        // Enters the mini details as if down were pressed, and does nothing while already focused.
        if (!mIsFocused) {
            mActionHandler.nextFocus(View.FOCUS_DOWN, false);
        }
    }

    @Override
    public void onConfigured() {
        updateDescriptionMaxLines();
    }

    @Override
    public boolean handleKeyDown(Context context, int keyCode, KeyEvent event, IMiniDetailsListener listener) {
        // The listener is replaced on every key, so callbacks go to the latest caller.
        mActionHandler.mActionListener = listener;
        return mActionHandler.handleKeyDown(context, keyCode, event);
    }

    /*
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        // Losing window focus ends internal focus and sends the leave callback if a view was
        // active.
        if (!windowFocused) {
            mActionHandler.releaseFocus();
        }
    }

    /**
     * @return The Layout built from the given spec, or NULL
     */
    public Layout getLayout(LayoutSpec spec) {
        for (int i = 0; i < mLayouts.size(); i++) {
            // Specs are matched by identity, not equals(), so the same LayoutSpec instance must be
            // passed each time.
            if (mLayouts.get(i).getSpec() == spec) {
                return mLayouts.get(i);
            }
        }
        // Not found
        return null;
    }

    public boolean hasLayout(LayoutSpec spec) {
        return getLayout(spec) != null;
    }

    /**
     * @param specs Add layouts from the specs
     * @param inflateAsync TRUE if inflating on a background thread.
     *                     FALSE to have this done synchronously.
     */
    public void addLayouts(LayoutSpec[] specs, boolean inflateAsync) {
        // Identify what we need to load (filter out layouts we're already loading)
        ArrayList<Integer> layoutsToLoad = new ArrayList<Integer>();

        // Make sure we have the layouts
        for (int i = 0; i < specs.length; i++) {
            if (!hasLayout(specs[i])) {
                int resId = specs[i].getResourceId();
                boolean load = true;
                // Check if we're already trying to load this resource
                for (int j = 0; j < mLayouts.size(); j++) {
                    // This scan also sees layouts added earlier in this same call, so specs that
                    // repeat a resource id inflate it only once.
                    if (mLayouts.get(j).getSpec().getResourceId() == resId) {
                        load = false;
                    }
                }

                // A resource id of -1 is never inflated, and its layout stays unattached.
                if (resId != -1 && load) {
                    layoutsToLoad.add(Integer.valueOf(resId));
                }

                // The Layout is added before its views exist. attachLayouts() connects it once a
                // view map for its resource id is present.
                Layout layout = new Layout(specs[i]);
                mLayouts.add(layout);
            }
        }

        if (!layoutsToLoad.isEmpty()) {
            if (inflateAsync) {
                // Inflate the detail layouts on a background thread
                InflateResourceTask inflateTask = new InflateResourceTask();
                inflateTask.executeOnExecutor(AsyncTaskManager.getExecutor(TaskType.LONG_LIVED), layoutsToLoad);
            } else {
                // Indicate we're done with resource inflation on the UI thread
                onResourceInflationFinished(getInflatedResourcesFor(layoutsToLoad), false);
            }
        }

        // Attaches layouts whose resource was inflated earlier. On the async path the new layouts
        // stay unattached until onPostExecute().
        attachLayouts();
    }

    /**
     * @param spec Add a layout from the spec
     */
    public Layout addLayout(LayoutSpec spec, boolean inflateAsync) {
        addLayouts(new LayoutSpec[] { spec }, inflateAsync);
        return getLayout(spec);
    }

    /**
     * Selects the layout, hides the views and sets the new layout as active
     * @param spec The spec of the layout we want to switch to
     * @param inflateAsync TRUE if inflating on a background thread.
     *                     FALSE to have this done synchronously.
     */
    public Layout setActiveLayout(LayoutSpec spec, boolean inflateAsync) {
        // The returned layout may still be unattached after async inflation. Until it attaches,
        // getView() and getDescriptionView() return null and positioning is skipped.
        Layout newLayout = getLayout(spec);
        if (newLayout == null) {
            newLayout = addLayout(spec, inflateAsync);
        }

        // Every child of this view is hidden, including views of other layouts, because all
        // attached layouts' views are children here.
        hideAll();
        mActiveLayout = newLayout;

        return newLayout;
    }

    public ActionHandler getActionHandler() {
        return mActionHandler;
    }

    /**
     * Utility method that calls into the mini details manager to get the style name.
     *
     * @return The name of the style of this mini details view.
     *
     * @see MiniDetailsManager#getStyle()
     */
    public String getStyle() {
        return mMiniDetailsManager.getStyle();
    }

    /**
     * @see Layout#getView(int)
     */
    public View getView(int buttonId) {
        return (!isActiveLayoutAttached() ? null : mActiveLayout.getView(buttonId));
    }

    /**
     * @see Layout#getDescriptionView()
     */
    public MiniDescriptionTextView getDescriptionView() {
        return (!isActiveLayoutAttached() ? null : mActiveLayout.getDescriptionView());
    }

    /**
     * Inflates the resources with the given ids and builds a map of the views.
     *
     * The map of the inflated views is indexed by their View IDs.
     *
     * @param resourcesIds The layouts to inflate
     * @return A map of <ResourceID, A map of (ViewID, View)>
     */
    private SparseArray<SparseArray<View>> getInflatedResourcesFor(ArrayList<Integer> resourcesIds) {
        SparseArray<SparseArray<View>> inflatedResources = new SparseArray<SparseArray<View>>();

        // Inflate all the required layout resources
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // In the async path this runs on a worker thread.
        LayoutInflater asyncInflater = inflater.cloneInContext(getContext());
        for (int i = 0; i < resourcesIds.size(); i++) {
            int resourceId = resourcesIds.get(i);
            // With no parent, the root gets no layout params. Its children get params from the
            // root's own type.
            ViewGroup root = (ViewGroup)asyncInflater.inflate(resourceId, null, false);

            // Create a SparseArray to allow us to quickly access views by resource ID
            SparseArray<View> viewMap = new SparseArray<View>();
            // The root itself is left out. Only its descendants are mapped, and they are later
            // moved into this view.
            addViewHierarchyToMap(root, true, viewMap);

            inflatedResources.put(resourceId, viewMap);
        }

        return inflatedResources;
    }

    private void addViewHierarchyToMap(View v, boolean onlyChildren, SparseArray<View> map) {
        int viewId = v.getId();
        // Views without an id are skipped. With duplicate ids, the first view in depth-first order
        // is kept.
        if (!onlyChildren && viewId != View.NO_ID && map.get(viewId) == null) {
            map.put(viewId, v);
        }

        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)v;
            for (int i = 0, n = parent.getChildCount(); i < n; i++) {
                View child = parent.getChildAt(i);
                addViewHierarchyToMap(child, false, map);
            }
        }
    }

    /**
     * Called once all of the resources have inflated. Attaches the inflated resources
     * to the mini details view.
     *
     * @param inflatedResources Inflated views
     * @param isBackgroundThread TRUE if inflated on a background thread, in which case the manager is notified
     */
    private void onResourceInflationFinished(SparseArray<SparseArray<View>> inflatedResources, boolean isBackgroundThread) {
        // Merge in the newly inflated resources
        int inflatedResourcesSize = inflatedResources.size();
        for (int i = 0; i < inflatedResourcesSize; i++) {
            int resId = inflatedResources.keyAt(i);
            // A resource inflated again replaces its earlier map.
            mInflatedResources.put(resId, inflatedResources.valueAt(i));
        }

        // Attach the layouts
        attachLayouts();

        // Indicate to the detail manager
        if (isBackgroundThread) {
            // Only the async path notifies the manager, so it must be set by then. A synchronous
            // caller continues on its own.
            mMiniDetailsManager.onChildViewsAttached();
        }
    }

    private void attachLayouts() {
        // Connect the mInflatedResources to the layouts that are not attached yet.
        // Called both after inflation and when layouts are added, since the resources
        // may already be inflated.
        for (int i = 0; i < mLayouts.size(); i++) {
            Layout layout = mLayouts.get(i);

            // Attach the layout
            int resId = layout.getSpec().getResourceId();
            SparseArray<View> map = mInflatedResources.get(resId);

            if (!layout.isAttached() && map != null) {
                layout.attach(map, this);
            }
        }
    }

    private boolean isActiveLayoutAttached() {
        return (mActiveLayout != null && mActiveLayout.isAttached());
    }

    /**
     * Each layout contains its own spec and a map of views
     */
    public static class Layout {
        private final LayoutSpec mSpec;
        private SparseArray<View> mViewMap;

        public Layout(LayoutSpec spec) {
            mSpec = spec;
        }

        public boolean isAttached() {
            return mViewMap != null;
        }

        public void attach(SparseArray<View> inflatedViews, DynamicMiniDetailsView mgr) {
            mViewMap = inflatedViews;

            final int[][] rows = mSpec.getRows();
            // Add the views to the mini details
            // We must detach them from their parents
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < rows[i].length; j++) {
                    View child = getView(rows[i][j]);
                    // Layouts that share a resource id share one view map. The second layout to
                    // attach finds its views already parented here and leaves them in place.
                    if (child.getParent() != mgr) {
                        ((ViewGroup)child.getParent()).removeViewInLayout(child);
                        mgr.addView(child);
                        if (child instanceof ProgressBar) {
                            // attach() runs on the UI thread, from onPostExecute() or from a
                            // synchronous caller. Bars inflated on a worker thread therefore get
                            // the current thread's id.
                            fixProgressBarCachedThreadId(child);
                        }
                    }
                }
            }

            // Set click listeners
            int[] buttons = mSpec.getButtons();
            for (int i = 0; i < buttons.length; i++) {
                // Every button id must be in the map, and each one routes clicks to the shared
                // ActionHandler.
                getView(buttons[i]).setOnClickListener(mgr.getActionHandler());
            }
        }

        /**
         * Exposes the LayoutSpec that was used to create this Layout.
         */
        public LayoutSpec getSpec() {
            return mSpec;
        }

        public View getView(int id) {
            return mViewMap.get(id);
        }

        public MiniDescriptionTextView getDescriptionView() {
            return (MiniDescriptionTextView)getView(mSpec.getDescription());
        }
    }

    /**
     * Describes the layout as view id rows
     */
    public static class LayoutSpec {
        private final int mResourceId;

        private final int[] mButtons;
        private final int[][] mRows;
        private final int mDescription;

        public LayoutSpec(int layoutResId, int[][] rows, int[] buttons, int descriptionView) {
            mResourceId = layoutResId;
            mRows = rows;
            mButtons = buttons;
            mDescription = descriptionView;
        }

        public int getResourceId() {
            return mResourceId;
        }

        public int[][] getRows() {
            return mRows;
        }

        public int[] getButtons() {
            return mButtons;
        }

        /**
         * @return TRUE if the view with the specified id is a button
         */
        public boolean isButton(int id) {
            for (int i = 0; i < mButtons.length; i++) {
                if (mButtons[i] == id) {
                    return true;
                }
            }

            return false;
        }

        public int getDescription() {
            return mDescription;
        }
    }

    public class InflateResourceTask extends AsyncTask<ArrayList<Integer>, Void, SparseArray<SparseArray<View>>> {
        @Override
        protected SparseArray<SparseArray<View>> doInBackground(ArrayList<Integer>... params) {
            // Runs on a worker thread. onPostExecute() then merges the result on the UI thread.
            return getInflatedResourcesFor(params[0]);
        }

        @Override
        protected void onPostExecute(SparseArray<SparseArray<View>> inflatedResources) {
            onResourceInflationFinished(inflatedResources, true);
        }
    }

    /**
     * Contains all of the logic for traversing a detail component.
     */
    protected class ActionHandler extends KeyboardActionHandler implements View.OnClickListener {
        /** The listener to which we pass action performed events */
        public IMiniDetailsListener mActionListener = null;

        /** The currently activated view */
        private View mFocused = null;

        @Override
        protected boolean onKeyCode(Context context, int keyCode, KeyEvent event) {
            // Release focus on back or escape.
            if ((event.getRepeatCount() == 0) &&
                    (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                releaseFocus();
            }

            // Let the key be handled
            return super.onKeyCode(context, keyCode, event);
        }

        private void releaseFocus() {
            // The previous view is captured before it is cleared so the listener receives it.
            // There is no callback if nothing was active.
            View old = mFocused;
            setFocusImpl(false);

            if (mFocused != null) {
                mFocused.setActivated(false);
                mFocused = null;
            }

            // Pass the action up to the action listener
            if (mActionListener != null && old != null) {
                mActionListener.onLeaveMiniDetails(DynamicMiniDetailsView.this, old.getId(), old);
            }
        }

        private boolean nextFocus(int direction, boolean repeat) {
            boolean done = false;

            // Positions are brought up to date first, so FocusFinder compares current child
            // bounds.
            positionViews();

            // Take focus if we have it or if we can successfully move to the next item
            View newFocus = FocusFinder.getInstance().findNextFocus(DynamicMiniDetailsView.this, mFocused, direction);
            if (newFocus != null && newFocus != mFocused) {
                // Focus next view
                if (!mIsFocused) {
                    setFocusImpl(true);
                    // Pass the action up to the action listener
                    if (mActionListener != null) {
                        // mFocused is still the previously activated view here, and it is null
                        // when entering from outside.
                        mActionListener.onEnterMiniDetails(DynamicMiniDetailsView.this, newFocus.getId(), mFocused);
                    }
                }

                // Deactivate old view
                if (mFocused != null) {
                    mFocused.setActivated(false);
                }

                // Activate new view
                mFocused = newFocus;
                mFocused.setActivated(true);
                done = true;
            } else if (mIsFocused) {
                // Eat repeated keys; release focus on any other direction than down
                if (repeat) {
                    done = true;
                } else if (direction != FOCUS_DOWN) {
                    releaseFocus();
                    done = true;
                }
            }

            return done;
        }

        @Override
        protected boolean onLeftButton(Context context, boolean repeat) {
        	boolean done = false;

            if (DynamicMiniDetailsView.this.isFocused()) {
                done = nextFocus(View.FOCUS_LEFT, repeat);
            }

        	return done;
        }

        @Override
        protected boolean onRightButton(Context context, boolean repeat) {
        	boolean done = false;

            if (DynamicMiniDetailsView.this.isFocused()) {
                done = nextFocus(View.FOCUS_RIGHT, repeat);
            }

        	return done;
        }

        @Override
        protected boolean onUpButton(Context context) {
        	boolean done = false;

            if (DynamicMiniDetailsView.this.isFocused()) {
                // Up is always consumed while focused, even when focus stays where it is.
                nextFocus(View.FOCUS_UP, false);

                // Don't pass this key on
                done = true;
            }

        	return done;
        }

        @Override
        protected boolean onDownButton(Context context) {
            // Down is always consumed, focused or not, and can move focus into the mini details.
            nextFocus(View.FOCUS_DOWN, false);

            // Don't pass this key on
            return true;
        }

        @Override
        protected boolean onSelectButton(Context context, boolean repeat) {
            // Select is ignored when not focused and for repeats, so a held key clicks once.
            if (!DynamicMiniDetailsView.this.isFocused() || repeat) {
                return false;
            }

            // While mIsFocused is true, mFocused is non-null, because focus is only taken in
            // nextFocus() together with a found view. performClick() reaches onClick(), which
            // notifies the listener and then releases focus.
            if (mActionListener != null) {
                // Accept the selection of the active view
                mFocused.performClick();
            }

            // Don't pass this key on
            return true;
        }

        @Override
        protected boolean onPlayButton(Context context) {
            // Not handled here
            return false;
        }

        @Override
        protected boolean onMenuButton(Context context) {
            // Use the default menu button handler
            return false;
        }

        @Override
        public void onClick(View v) {
            // A click always ends focus after the listener is told.
            if (mActionListener != null) {
                mActionListener.onMiniDetailsItemClicked(DynamicMiniDetailsView.this, v.getId(), v);
            }

            releaseFocus();
        }
    }

    public IMiniDetailsProvider getMiniDetailsProvider() {
        return mMiniDetailsProvider;
    }

    public void setMiniDetailsProvider(IMiniDetailsProvider item) {
        mMiniDetailsProvider = item;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (mActiveLayout != null && mActiveLayout.isAttached()) {
            sb.append("{");

            final int[][] rows = mActiveLayout.getSpec().getRows();

            for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                int[] row = rows[rowIndex];

                for (int id : row) {
                    View view = mActiveLayout.getView(id);
                    // One character per view, with "|" closing each row. Example: "{V.|VV|} ".
                    String indicator = PseudoVisibilityUtils.getViewIsVisible(view) ? "V" : ".";
                    sb.append(indicator);
                }

                sb.append("|");
            }

            sb.append("} ");

            MiniDescriptionTextView mdtView = mActiveLayout.getDescriptionView();
            if (mdtView != null && mdtView.getText() != null) {
                // Add the first few chars of description text
                CharSequence description = (mdtView.getText().length() > 10) ?
                    mdtView.getText().subSequence(0, 10) : mdtView.getText();
                sb.append(description);
            }
        }
        sb.append(super.toString());

        return sb.toString();
    }

    /**
     * Sets the private mUiThreadId field of {@link ProgressBar} to the ID of {@link Thread#currentThread()},
     * so that ProgressBars that get inflated on a thread that isn't the UI thread are animated properly.
     * If the field cannot be set and this is not a user build, an AssertionError is thrown.
     * @param v The view. Must be a ProgressBar.
     */
    private static void fixProgressBarCachedThreadId(View v) {
        ProgressBar pb = (ProgressBar)v;
        try {
            //get the mUiThreadId private member variable of ProgressBar
            @SuppressWarnings("rawtypes")
            Class c = ProgressBar.class;
            Field f = c.getDeclaredField("mUiThreadId");
            f.setAccessible(true);
            // This stores the id of the calling thread, which is the UI thread when called from
            // attach().
            f.setLong(pb, Thread.currentThread().getId());
        } catch (NoSuchFieldException e) {
            // throw assertion
            Log.e(TAG, "Unable to set uiThreadId", e);
            if (!Utils.isUserBuild()) {
                throw new AssertionError("mUiThreadId field not found through reflection.  Was it renamed?");
            }
        } catch (IllegalAccessException e) {
            // throw assertion
            Log.e(TAG, "Unable to set uiThreadId", e);
            if (!Utils.isUserBuild()) {
                throw new AssertionError("Unable to set mUiThreadId field through reflection.");
            }
        }
    }
}
