/*
 * Draws a banner strip along the bottom of a cover rectangle: a shared nine-patch underlay, an
 * optional icon (a static bitmap or a frame animation) and a title with an optional subtitle, each
 * fitted to the width left over. Instances come from a fixed-size pool through acquire and go back
 * through release, which resets per-banner state first. Bitmaps, the button paint, colors and
 * dimensions are static, loaded together on first use and reloaded after freeBitmapsAndDrawables.
 * Each draw call scales text and offsets by the ratio of cover height to a reference row height.
 * While the select amount is above one half, draw uses the selected-state content. Subtitle show
 * and hide can animate a title move and a subtitle fade, advanced one step per draw through
 * invalidate.
 */
package com.amazon.tv.carousel.decorations;

import android.amazon.res.AmazonInternalHelper;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.view.View;

import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FinitePool;
import com.amazon.tv.util.Utils;

/**
 * Holds unselected content and optional selected-state content; all painting happens in draw,
 * which reads that state together with the select amount and the subtitle animation state.
 */
public class BannerDecoration extends ViewDecoration {

    /**
     * Scratch rectangle that setTextScaleAndPosition fills with the bounds of "A" for each paint;
     * it is static, so every instance shares it.
     */
    private static final Rect sComputeTextBoundsRect = new Rect();
    /**
     * Extra pixels added between subtitle lines on top of the measured character height when a
     * subtitle has several lines.
     */
    private static final float sSubtitleTextLeading = 12;

    /**
     * isSelected is strictly greater than this, so an amount of exactly 0.5 still counts as
     * unselected and 0.51 counts as selected.
     */
    public static final float SELECTED_AMOUNT_HALF = 0.5f;

    /**
     * Created on the first getPool call and shared by every caller after that.
     */
    private static FinitePool<BannerDecoration> sPool;

    private static final int BANNER_DECORATION_POOL_SIZE = 10;

    /**
     * Width of play_button and equalizer drawables
     */
    public static final int BANNER_ICON_WIDTH_PX = 62;

    /**
     * Height of play_button and equalizer drawables
     */
    public static final int BANNER_ICON_HEIGHT_PX = 62;

    /**
     * The pool factory passes the application context here; release uses it to find the pool and
     * draw uses it to reload shared resources.
     */
    private final Context mContext;

    /** The max alpha value for {@link android.graphics.Paint} instances. */
    private static final int MAX_PAINT_ALPHA = 255;

    /**
     * Loaded once in ensureBitmapsAndDrawables and used by every instance's text paints.
     */
    private static int sTitleColor;

    private static int sHighlightedTitleColor;

    private static int sTitleShadowColor;

    private static float sTitleShadowSize;

    private static float sSubtitleShadowSize;

    /**
     * Underlay height in pixels at the current text scale: sBannerHeightDefault times the scale
     * factor.
     */
    private float mBannerHeight = -1;

    /**
     * Gap from the banner's top edge to the icon and to the text offsets, scaled like the banner
     * height.
     */
    private float mTopPadding = 0f;

    /**
     * Unscaled dimension values read from resources; setTextScaleAndPosition multiplies them by
     * the scale factor.
     */
    private static float sBannerHeightDefault = -1;

    private static float sLeftPadding = 0f;

    private static float sTopPaddingDefault = 0f;

    private static float sTitleDefaultHeight = 0f;

    private static float sSubtitleDefaultHeight = 0f;

    /**
     * Reference cover height: a cover of exactly this height draws text at scale 1.0.
     */
    private static float sFocusedHomeRowHeight = 0;

    /**
     * Height of "A" in the subtitle paint; the vertical step between subtitle lines is this value
     * plus the leading.
     */
    private float mSubtitleCharacterHeight = 0f;

    /**
     * Baseline offsets measured from the banner's top edge, all recomputed in
     * setTextScaleAndPosition whenever the scale changes.
     */
    private float mTitlePosition = 0f;

    private float mSubtitlePosition = 0f;

    /**
     * Title offset used when the subtitle is hidden and neither an icon nor the details layout is
     * in use.
     */
    private float mTitleBottomPosition = 0f;

    /**
     * Offsets centered on the icon height; the title one is used when the subtitle is hidden with
     * an icon or details layout, the subtitle one when there is no title.
     */
    private float mTitleCenteredPosition = 0f;

    private float mSubtitleCenteredPosition = 0f;

    /**
     * In the details layout the subtitle sits above the title, so the title offset is derived from
     * the subtitle offset.
     */
    private float mDetailsTitlePosition = 0f;

    private float mDetailsSubtitlePosition = 0f;

    /**
     * Unselected content; the selected counterparts below are read only once mIsSelectedDefined is
     * true.
     */
    private String mTitleText = null;

    private String mSelectedTitleText = null;

    private String mSubtitleText = null;

    private String mSelectedSubtitleText = null;

    private boolean mShowIcon = false;

    private boolean mSelectedShowIcon = false;

    /**
     * Whether the title switches to the highlight color while the banner is selected.
     */
    private boolean mTitleSelectedHighlight = false;

    /**
     * When true, draw renders mIconAnimationDrawable in the icon slot instead of the button
     * bitmap.
     */
    private boolean mShowIconAnimation = false;

    /**
     * Set by setupBannerSelectedState and cleared by release; while false the getCurrent methods
     * return unselected content whatever the select amount is.
     */
    private boolean mIsSelectedDefined = false;

    /** Alpha value for {@link BannerDecoration#sPlayButtonPaint}. */
    private int mButtonPaintAlpha = MAX_PAINT_ALPHA;

    /**
     * Unscaled top padding for the title when it is drawn alone without an icon.
     */
    private static float sTitleTextBottomPositionPaddingDefault = 0f;

    /**
     * Unscaled gap placed between the title and subtitle baselines.
     */
    private static float sTextPaddingDefault = 0f;

    /**
     * Paints are per instance because alpha and color change per banner; createTextPaints derives
     * the subtitle paint from the title paint.
     */
    private TextPaint mTitleTextPaint;

    private TextPaint mSubtitleTextPaint;

    /**
     * One underlay shared by all banners; draw sets its bounds, alpha and color filter on every
     * call before drawing it.
     */
    private static NinePatchDrawable sNinePatchDrawable;

    private static Bitmap sDefaultPlayButton;

    /**
     * Shared paint for the icon bitmap; draw sets its alpha from mButtonPaintAlpha each time.
     */
    private static Paint sPlayButtonPaint;

    private boolean mUseDetailsLayout = false;

    /**
     * When true, draw fades the text and underlay as the select amount rises toward 1.
     */
    private boolean mFadeOutSelected = false;

    /**
     * Pixels at the banner's right edge that text may not use.
     */
    private float mTextRightPadding = 0f;

    /**
     * Last value from setSelectAmount, used for the selected-state switch and for fading.
     */
    private float mSelectAmount = 0f;

    /**
     * Durations in seconds passed to Arrive.transition for the title move and subtitle fade.
     */
    private static final float TITLE_MOVE_DURATION_S = 0.25f;

    private static final float SUBTITLE_FADE_DURATION_S = 0.25f;

    /**
     * The HIDING and SHOWING states last while an animation runs; updateTitleCurrentPosition
     * switches to HIDDEN or SHOWN when the title move completes.
     */
    private enum AnimationState {
        HIDING_SUBTITLE,
        SHOWING_SUBTITLE,
        SUBTITLE_HIDDEN,
        SUBTITLE_SHOWN
    }

    /**
     * Starts with the subtitle shown; release restores this value.
     */
    private AnimationState mAnimationState = AnimationState.SUBTITLE_SHOWN;

    /**
     * Running animations, or null when idle; each is passed back into Arrive.transition when a new
     * transition starts.
     */
    private Animation mTitleMoveAnimation = null;

    private Animation mSubtitleFadeAnimation = null;

    /**
     * Title baseline Y currently drawn; -1 marks it unset so draw places the title without
     * animating.
     */
    private float mTitleCurrentPosition = -1;

    /**
     * Scale the paints and offsets were last computed for; draw recomputes only when the new scale
     * differs.
     */
    private float mPreviousTextScale = 1f;

    /**
     * Fitting caches that take the text and the available width in draw; a null fitted result
     * means that line is not drawn.
     */
    private final CachedTextFitting mTitleCachedTextFitting = new CachedTextFitting();

    private final CachedTextFitting mSubtitleCachedTextFitting = new CachedTextFitting();

    /**
     * Reused each draw: the cover rect with its top raised to mBannerHeight above the bottom.
     */
    private final Rect mBannerBounds = new Rect();

    private final Rect mBitmapBounds = new Rect();

    /**
     * Decoded custom icon; getButton prefers it over the default bitmap, and it stays in use
     * through later setupBanner calls until release clears it.
     */
    private Bitmap mCustomButton;

    /**
     * Loaded once by startAnimatingIcon and kept after stopAnimatingIcon so a later start reuses
     * it; release drops it.
     */
    private AnimationDrawable mIconAnimationDrawable;

    /**
     * Whether the title move and subtitle fade animations should be set up on the next draw.
     */
    private boolean mInitializeSubtitleAnimations = false;

    /**
     * Title target Y from the previous draw; a change sets mInitializeSubtitleAnimations so a
     * running transition retargets.
     */
    private float mTitleEndPosition;

    /**
     * The factory captures the context of the first call; later calls return the existing pool and
     * ignore their context.
     */
    private static FinitePool<BannerDecoration> getPool(final Context context) {
        if (sPool == null) {
            sPool = new FinitePool<BannerDecoration>(BANNER_DECORATION_POOL_SIZE,
                    new FinitePool.Factory<BannerDecoration>() {
                @Override
                public BannerDecoration create() {
                    return new BannerDecoration(context.getApplicationContext());
                }
            });
        }
        return sPool;
    }

    /**
     * Callers get their instance from here and hand it back with release, which resets state
     * before returning it to the pool.
     */
    public static BannerDecoration acquire(Context context) {
        return getPool(context).acquire();
    }

    /**
     * Shared resources must be loaded first, because createTextPaints reads the static colors and
     * shadow sizes and setTextScaleAndPosition reads the default button height.
     */
    public BannerDecoration(Context context) {
        mContext = context;
        ensureBitmapsAndDrawables(context);
        createTextPaints();
        // Computes the text sizes and the positioning
        setTextScaleAndPosition(1.0f);
    }

    /**
     * Setup for the banner for HomeScreen Tombstone view:
     * @param titleText Name of tombstone.
     * @param subtitleText Subtitle (for example showing season number and episode number).
     * @param showIcon Should the icon be shown.
     */
    public void setupBanner(String titleText, String subtitleText, boolean showIcon) {
        setupBanner(titleText, subtitleText, showIcon, false);
    }

    /**
     * Stores content used only while the select amount is above one half, and resets the icon
     * alpha to full.
     */
    public void setupBannerSelectedState(String titleText, String subtitleText,
            boolean highlightTitleText, boolean showIcon) {
        mSelectedShowIcon = showIcon;
        mSelectedTitleText = titleText;
        mSelectedSubtitleText = subtitleText;
        mTitleSelectedHighlight = highlightTitleText;
        mIsSelectedDefined = true;
        mButtonPaintAlpha = MAX_PAINT_ALPHA;
    }

    public void setupBannerSelectedState(String titleText, String subtitleText, boolean showIcon) {
        setupBannerSelectedState(titleText, subtitleText, false, showIcon);
    }

    /**
     * Setup for the banner for HomeScreen Tombstone view:
     * @param titleText Name of tombstone.
     * @param subtitleText Subtitle (for example showing season number and episode number).
     * @param showIcon Should the icon be shown.
     * @param useDetailsLayout Is true, then title and subtitle are change positioning and
     *            setup for the 'item_details focused state' layout.
     */
    public void setupBanner(String titleText, String subtitleText, boolean showIcon,
            boolean useDetailsLayout) {
        // Replaces the unselected content, restores full icon alpha and stops any icon animation
        // so the bitmap is drawn until startAnimatingIcon runs again.
        mTitleText = titleText;
        mSubtitleText = subtitleText;
        mShowIcon = showIcon;
        mUseDetailsLayout = useDetailsLayout;
        mButtonPaintAlpha = MAX_PAINT_ALPHA;
        stopAnimatingIcon();
    }

    public void setupBanner(String titleText, String subtitleText, boolean showIcon,
            boolean useDetailsLayout, int customIconResId) {
        setupBanner(titleText, subtitleText, showIcon, useDetailsLayout);
        // Decoding happens after the base setup, so on failure the text fields are already updated
        // when the exception is thrown.
        mCustomButton = BitmapFactory.decodeResource(mContext.getResources(), customIconResId);
        if (mCustomButton == null) {
            throw new IllegalArgumentException("setupBanner: "
                    + "Failed to decode resource " + customIconResId + " for the icon");
        }
    }

    /**
     * Stops running the {@link #mIconAnimationDrawable} animation and sets
     * {@link #mShowIconAnimation} to false so the button bitmap is drawn instead.
     */
    public void stopAnimatingIcon() {
        // Clearing the callback detaches the drawable from its view so frame changes no longer
        // trigger redraws; the drawable itself is kept for reuse.
        mShowIconAnimation = false;
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.stop();
            mIconAnimationDrawable.setCallback(null);
        }
    }

    /**
     * @deprecated Use stopAnimatingIcon() instead
     */
    @Deprecated
    public void stopEqualizer() {
      stopAnimatingIcon();
    }

    /**
     * Loads {@link #mIconAnimationDrawable} from the resource id {@code iconAnimationResId} if
     * none is loaded yet and sets {@link #mShowIconAnimation} to true so the animation is drawn
     * instead of the button bitmap.
     *
     * @param iconAnimationResId id of the animation resource to use.
     */
    public void startAnimatingIcon(int iconAnimationResId, View parentView) {
        // The parent view becomes the drawable's callback, which lets animation frames invalidate
        // it.
        if (parentView == null) {
            throw new IllegalArgumentException("startAnimatingIcon: Parent view is null!");
        }
        // An already loaded drawable is stopped and reused, so iconAnimationResId only matters on
        // the first load after construction or release.
        if (mIconAnimationDrawable != null) {
            stopAnimatingIcon();
        } else if (parentView.getContext() != null) {
            mIconAnimationDrawable = (AnimationDrawable) parentView.getContext().getResources()
                    .getDrawable(iconAnimationResId);
        }
        // Reached with no drawable when the view has no context or the resource gives none.
        if (mIconAnimationDrawable == null) {
            throw new IllegalArgumentException("startAnimatingIcon: Couldn't get animation resource!");
        }
        // The current color filter is applied so the animation matches the rest of the banner;
        // draw starts the animation itself.
        mIconAnimationDrawable.setColorFilter(mColorFilter);
        mIconAnimationDrawable.setCallback(parentView);
        mShowIconAnimation = true;
    }

    /**
     * Starts animating the equalizer icon.
     */
    public void startEqualizer(View parentView) {
        startAnimatingIcon(R.drawable.equalizer, parentView);
    }

    /**
     * Setup for the banner for HomeScreen Tombstone view:
     * @param titleText Name of tombstone.
     * @param subtitleText Subtitle (for example showing season number and episode number)
     * @param showIcon Should the icon be shown.
     * @param textRightPadding Right boundary for the text.
     */
    public void setupBanner(String titleText, String subtitleText, boolean showIcon,
            float textRightPadding) {
        // The three-argument overload turns the details layout off; the right padding is set
        // afterwards so the base call cannot overwrite it.
        setupBanner(titleText, subtitleText, showIcon);
        mTextRightPadding = textRightPadding;
    }

    public void setTitleText(String titleText) {
        mTitleText = titleText;
    }

    /**
     * The title fitting cache receives this replacement string for titles that do not fit the
     * width.
     */
    public void setTitleDoesNotFitReplacement(String titleTextReplacement) {
        mTitleCachedTextFitting.setReplacementText(titleTextReplacement);
    }

    private boolean isSelected() {
        return (mSelectAmount > SELECTED_AMOUNT_HALF);
    }

    public String getCurrentTitleText() {
        // Selected-state text is returned only when it was defined and the amount is above half:
        // with mIsSelectedDefined true, 0.6 gives mSelectedTitleText and 0.4 gives mTitleText.
        return (mIsSelectedDefined && isSelected() ? mSelectedTitleText : mTitleText);
    }

    public String getCurrentSubtitleTitleText() {
        return (mIsSelectedDefined && isSelected() ? mSelectedSubtitleText : mSubtitleText);
    }

    public boolean getCurrentShowIcon() {
        return (mIsSelectedDefined && isSelected() ? mSelectedShowIcon : mShowIcon);
    }

    public boolean getCurrentTitleHighlighted() {
        // The highlight applies only while selected, so unselected titles always get the normal
        // color in draw.
        return (mIsSelectedDefined && isSelected() && mTitleSelectedHighlight);
    }

    /**
     * @deprecated Use {@link #setSubtitleText(String, boolean)} instead
     */
    @Deprecated
    public void setSubtitleText(String subtitleText) {
        setSubtitleText(subtitleText, false);
    }

    /**
     * Set the custom subtitle text.
     *
     * @param subtitleText The new subtitle text. If the new text is null, the subtitle area will
     *        be hidden. Otherwise, it will be shown.
     * @param allowFadeOut If true, the subtitle fades in or out instead of changing at once.
     */
    public void setSubtitleText(String subtitleText, boolean allowFadeOut) {
        // The text is stored before the visibility change, so a null subtitle also yields no
        // fitted text in draw.
        mSubtitleText = subtitleText;
        if (subtitleText == null) {
            hideSubtitle(allowFadeOut);
        } else {
            showSubtitle(allowFadeOut);
        }
    }

    public void setSubtitleDoesNotFitReplacement(String subtitleTextReplacement) {
        mSubtitleCachedTextFitting.setReplacementText(subtitleTextReplacement);
    }

    /** @deprecated Use {@link #setShowIcon}. */
    @Deprecated
    public void setShowPlayButton(boolean value) {
        mShowIcon = value;
    }

    public void setShowIcon(boolean value) {
        mShowIcon = value;
    }

    public void setSelectedShowIcon(boolean value) {
        mSelectedShowIcon = value;
    }

    public void setUseDetailsLayout(boolean value) {
        mUseDetailsLayout = value;
    }

    public void setFadeOutSelected(boolean value) {
        mFadeOutSelected = value;
        // draw writes these alphas only while fading, so turning fading off restores full opacity
        // here; the underlay is shared, so this affects every banner.
        if (!value) {
            mTitleTextPaint.setAlpha(MAX_PAINT_ALPHA);
            mSubtitleTextPaint.setAlpha(MAX_PAINT_ALPHA);
            sNinePatchDrawable.setAlpha(MAX_PAINT_ALPHA);
        }
    }

    /**
     * Change the color but maintain the transparency of subtitle.
     *
     * @param value highlight or not highlight.
     */
    public void setHighlightSubtitle(boolean value) {
        // setColor also replaces the alpha, so the current alpha is saved and restored to keep any
        // fade in progress.
        int tempSubtitleTextPaintAlpha = mSubtitleTextPaint.getAlpha();
        mSubtitleTextPaint.setColor(value ? sHighlightedTitleColor : sTitleColor);
        mSubtitleTextPaint.setAlpha(tempSubtitleTextPaintAlpha);
    }

    /**
     * Change the color but maintain the transparency of title.
     *
     * @param value highlight or not highlight.
     */
    public void setHighlightTitle(boolean value) {
        int tempTitleTextPaintAlpha = mTitleTextPaint.getAlpha();
        mTitleTextPaint.setColor(value ? sHighlightedTitleColor : sTitleColor);
        mTitleTextPaint.setAlpha(tempTitleTextPaintAlpha);
    }

    public void setTextRightPadding(float right) {
        mTextRightPadding = right;
    }


    @Override
    public Rect getViewPadding(Rect out) {
        // The banner adds no padding, so return the given rect unchanged
        return out;
    }

    @Override
    public void release() {

        // The base class is released first, then per-banner state is reset before the instance
        // goes back to the pool, so the next acquirer starts from defaults.
        super.release();

        stopAnimatingIcon();
        releaseTitleAnimations();
        mTitleText = null;
        mSubtitleText = null;
        mSelectedTitleText = null;
        mSelectedSubtitleText = null;
        mShowIcon = false;
        mSelectedShowIcon = false;
        mIsSelectedDefined = false;
        mUseDetailsLayout = false;
        mFadeOutSelected = false;
        mCustomButton = null;
        mIconAnimationDrawable = null;
        mTextRightPadding = 0f;
        // With -1 the next draw places the title at its target directly instead of animating from
        // a stale position.
        mTitleCurrentPosition = -1;
        mTitleTextPaint.setAlpha(MAX_PAINT_ALPHA);
        mSubtitleTextPaint.setAlpha(MAX_PAINT_ALPHA);
        mButtonPaintAlpha = MAX_PAINT_ALPHA;
        mInitializeSubtitleAnimations = false;
        mAnimationState = AnimationState.SUBTITLE_SHOWN;

        mTitleCachedTextFitting.reset();
        mSubtitleCachedTextFitting.reset();

        setHighlightSubtitle(false);
        setHighlightTitle(false);
        // The pool already exists at this point, so the context argument only serves the
        // lazy-creation path.
        getPool(mContext.getApplicationContext()).release(this);
    }

    /**
     * Releasing and nulling both animations makes the next transition start without a running
     * animation.
     */
    private void releaseTitleAnimations() {
        if (mSubtitleFadeAnimation != null) {
            mSubtitleFadeAnimation.release();
            mSubtitleFadeAnimation = null;
        }
        if (mTitleMoveAnimation != null) {
            mTitleMoveAnimation.release();
            mTitleMoveAnimation = null;
        }
    }

    /**
     * Hide the subtitle. The title will be moved to the center of the available space.
     *
     * @param fadeOut If true fade the subtitle out. Otherwise, set it to transparent directly.
     */
    public void hideSubtitle(boolean fadeOut) {
        if (fadeOut) {
            // Only flags the transition; draw builds the animations once it knows the title's new
            // target position.
            mInitializeSubtitleAnimations = true;
            mAnimationState = AnimationState.HIDING_SUBTITLE;
        } else {
            // Without fading, the subtitle turns transparent now and the title jumps to its target
            // on the next draw because the state is stable.
            releaseTitleAnimations();
            mSubtitleTextPaint.setAlpha(0);
            mAnimationState = AnimationState.SUBTITLE_HIDDEN;
        }
    }

    /**
     * Show the subtitle. The title will be moved to make room for the subtitle.
     *
     * @param fadeIn If true fade the subtitle in. Otherwise, set its alpha to maximum directly.
     */
    public void showSubtitle(boolean fadeIn) {
        if (fadeIn) {
            mInitializeSubtitleAnimations = true;
            mAnimationState = AnimationState.SHOWING_SUBTITLE;
        } else {
            releaseTitleAnimations();
            mSubtitleTextPaint.setAlpha(MAX_PAINT_ALPHA);
            mAnimationState = AnimationState.SUBTITLE_SHOWN;
        }
    }

    private void initializeAnimations(boolean isShowing) {
        // Does nothing if the subtitle already sits in the requested stable state; draw calls this
        // only from the HIDING and SHOWING states.
        if ((isShowing && mAnimationState == AnimationState.SUBTITLE_SHOWN)
                || (!isShowing && mAnimationState == AnimationState.SUBTITLE_HIDDEN)) {
            return;
        }

        // The title moves from its current Y to the stored target and the subtitle alpha goes from
        // its current value to 255 or 0, for example from 255 to 0 over 0.25 s when hiding.
        mTitleMoveAnimation = Arrive.transition(TITLE_MOVE_DURATION_S,
                mTitleCurrentPosition, mTitleEndPosition, mTitleMoveAnimation);
        mSubtitleFadeAnimation = Arrive.transition(SUBTITLE_FADE_DURATION_S,
                mSubtitleTextPaint.getAlpha(), (isShowing ? MAX_PAINT_ALPHA : 0),
                mSubtitleFadeAnimation);
    }

    /**
     * Returns the Y-coordinate for where the title should be drawn.
     *
     * @param subtitleVisible If true the subtitle is visible. Otherwise, the subtitle is hidden.
     */
    private float getTitleEndPosition(boolean subtitleVisible) {
        // With a visible subtitle the title uses the normal or details offset; without one it is
        // centered when an icon or details layout is in use, else placed at the bottom offset, all
        // added to the banner top.
        return subtitleVisible ? (mBannerBounds.top
                + (mUseDetailsLayout ? mDetailsTitlePosition : mTitlePosition))
                : (mBannerBounds.top + ((getCurrentShowIcon() || mUseDetailsLayout)
                    ? mTitleCenteredPosition : mTitleBottomPosition));
    }

    private void updateTitleCurrentPosition() {
        // The state settles to HIDDEN or SHOWN when the title move completes, not the subtitle
        // fade; both use the same duration.
        if (mTitleMoveAnimation != null) {
            if (mTitleMoveAnimation.isComplete()) {
                mTitleMoveAnimation.release();
                mTitleMoveAnimation = null;
                if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_HIDDEN;
                } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_SHOWN;
                }
            } else {
                mTitleCurrentPosition = mTitleMoveAnimation.update();
                // Requesting another redraw is what advances the animation on the next frame.
                invalidate();
            }
        }
    }

    private void updateSubtitleAlpha() {
        if (mSubtitleFadeAnimation != null) {
            if (mSubtitleFadeAnimation.isComplete()) {
                mSubtitleFadeAnimation.release();
                mSubtitleFadeAnimation = null;
            } else {
                // The animated value is a float; casting truncates it to the paint's 0 to 255
                // alpha range.
                mSubtitleTextPaint.setAlpha((int) mSubtitleFadeAnimation.update());
                invalidate();
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        // mColorFilter is pushed to both text paints; the underlay and button paint pick it up in
        // draw, and the animation gets the filter directly.
        mTitleTextPaint.setColorFilter(mColorFilter);
        mSubtitleTextPaint.setColorFilter(mColorFilter);
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.setColorFilter(cf);
        }
    }

    @Override
    public void draw(Canvas canvas, Rect coverBounds) {

        if (coverBounds == null) {
            return;
        }

        // Reloads shared resources if freeBitmapsAndDrawables dropped them since the last draw.
        ensureBitmapsAndDrawables(mContext);
        // Rescale the text if the cover height changed
        final float textScale = coverBounds.height() / sFocusedHomeRowHeight;

        // A 300-pixel cover against a 300-pixel reference gives scale 1.0; a 150-pixel cover gives
        // 0.5 and halves text sizes, paddings and the banner height.
        if (mPreviousTextScale != textScale) {
            setTextScaleAndPosition(textScale);
        }

        // Fade out as the selection grows, with the alpha clamped to the valid range
        if (mFadeOutSelected) {
            // With a select amount of 0.25 the alpha is 255 × 0.75 = 191.25, truncated to 191; an
            // amount of 1 or more gives 0.
            int alpha = (int) (MAX_PAINT_ALPHA * (1f - mSelectAmount));
            alpha = Utils.clamp(alpha, 0, MAX_PAINT_ALPHA);

            mSubtitleTextPaint.setAlpha(alpha);
            mTitleTextPaint.setAlpha(alpha);
            sNinePatchDrawable.setAlpha(alpha);
        } else {
            // The underlay is shared by all banners, so one that does not fade draws it opaque.
            sNinePatchDrawable.setAlpha(MAX_PAINT_ALPHA);
        }

        if (sPlayButtonPaint != null) {
            // Applied every draw because the paint is shared and each banner has its own icon
            // alpha.
            sPlayButtonPaint.setAlpha(mButtonPaintAlpha);
        }

        // Prepare rectangles
        mBannerBounds.set(coverBounds);
        // The banner covers the bottom of the cover: a cover from y 0 to 300 with a 60-pixel
        // banner height gives a banner top of 240.
        mBannerBounds.top = mBannerBounds.bottom - (int)mBannerHeight;
        // Draw underlay
        sNinePatchDrawable.setBounds(mBannerBounds);
        sNinePatchDrawable.setColorFilter(mColorFilter);
        sNinePatchDrawable.draw(canvas);

        // Draw play button if needed:
        float leftPadding = mBannerBounds.left + sLeftPadding;
        if (getCurrentShowIcon()) {
            if (mShowIconAnimation) {
                // The animation starts on the first draw that shows it, not in startAnimatingIcon.
                if (!mIconAnimationDrawable.isRunning()) {
                    mIconAnimationDrawable.start();
                }
                mIconAnimationDrawable.setBounds(
                        (int) leftPadding,
                        (int) (mBannerBounds.top + mTopPadding),
                        (int) leftPadding + BANNER_ICON_WIDTH_PX ,
                        (int) (mBannerBounds.top + mTopPadding) +  BANNER_ICON_HEIGHT_PX);
                mIconAnimationDrawable.draw(canvas);
            } else {
                sPlayButtonPaint.setColorFilter(mColorFilter);
                mBitmapBounds.set(
                        (int) leftPadding,
                        (int) (mBannerBounds.top + mTopPadding),
                        (int) (leftPadding + BANNER_ICON_WIDTH_PX),
                        (int) (mBannerBounds.top + mTopPadding + BANNER_ICON_HEIGHT_PX));
                // A null source rect draws the whole bitmap scaled into the fixed icon box.
                canvas.drawBitmap(getButton(), null, mBitmapBounds, sPlayButtonPaint);
            }

            // Text starts after the icon plus a second left padding: with a padding of 20 the text
            // x is left + 20 + 62 + 20 = left + 102.
            leftPadding += sLeftPadding + BANNER_ICON_WIDTH_PX;
        }

        // Width of the space that we have to fit title/subtitle in.
        mTitleCachedTextFitting.updateTextFitting(getCurrentTitleText(),
                (int) (mBannerBounds.right - leftPadding - mTextRightPadding), mTitleTextPaint);
        // Both lines get the same width, from the text start to the right edge minus
        // mTextRightPadding; the current selected or unselected text is fitted.
        mSubtitleCachedTextFitting.updateTextFitting(getCurrentSubtitleTitleText(),
                (int) (mBannerBounds.right - leftPadding - mTextRightPadding), mSubtitleTextPaint);
        String newTitle = mTitleCachedTextFitting.getFittingText();
        String newSubtitle = mSubtitleCachedTextFitting.getFittingText();

        boolean drawTitle = newTitle != null;
        // During HIDING_SUBTITLE the subtitle is still drawn so its fade stays visible; only the
        // settled hidden state skips it.
        boolean drawSubtitle = (newSubtitle != null && mAnimationState != AnimationState.SUBTITLE_HIDDEN);

        // Update title color if needed
        if (mIsSelectedDefined) {
            // True when the paint's color differs from the color the current highlight state
            // wants; only then is the color updated, which keeps alpha.
            final boolean isTitleHighlighted = mTitleTextPaint.getColor()
                    != (getCurrentTitleHighlighted() ? sHighlightedTitleColor : sTitleColor);
            if (isTitleHighlighted) {
                setHighlightTitle(getCurrentTitleHighlighted());
            }
        }

        // Whether the subtitle counts as visible for placing the title; it decides the title's
        // target, not whether the subtitle is drawn.
        final boolean subtitleVisible = drawSubtitle && (mAnimationState == AnimationState.SUBTITLE_SHOWN
                || mAnimationState == AnimationState.SHOWING_SUBTITLE);
        final float titleEndPosition = getTitleEndPosition(subtitleVisible);
        // Any change of target, for example after a rescale or an icon change, restarts the
        // transition toward the new position.
        if (mTitleEndPosition != titleEndPosition) {
            mTitleEndPosition = titleEndPosition;
            mInitializeSubtitleAnimations = true;
        }

        // In a settled state the title snaps to its target; during a transition the animation owns
        // the position.
        if (mTitleCurrentPosition != mTitleEndPosition
                // Don't change position if animating.
                && (mAnimationState == AnimationState.SUBTITLE_SHOWN
                        || mAnimationState == AnimationState.SUBTITLE_HIDDEN)) {
            // Update the title position without animating it.
            mTitleCurrentPosition = mTitleEndPosition;
        }

        // For SHOWING_SUBTITLE the alpha is set to 0 so the fade-in starts from transparent and
        // the title starts from the hidden-subtitle position.
        if (mTitleCurrentPosition == -1) {
            // Initialize mTitleCurrentPosition without an animation.
            switch (mAnimationState) {
                case HIDING_SUBTITLE:
                case SUBTITLE_SHOWN:
                    mTitleCurrentPosition = getTitleEndPosition(true);
                    break;
                case SHOWING_SUBTITLE:
                case SUBTITLE_HIDDEN:
                    mSubtitleTextPaint.setAlpha(0);
                    mTitleCurrentPosition = getTitleEndPosition(false);
                    break;
            }
        }

        // This runs after the position is initialized so a new transition starts from the
        // currently drawn values.
        if (mInitializeSubtitleAnimations) {
            if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                initializeAnimations(false /* isShowing */);
            } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                initializeAnimations(true /* isShowing */);
            }
            mInitializeSubtitleAnimations = false;
        }

        // Both animations advance once per draw; each calls invalidate while running.
        updateTitleCurrentPosition();
        updateSubtitleAlpha();

        // Draw text
        if (drawTitle && drawSubtitle) {
            // The subtitle's Y is fixed by layout; only the title's Y animates.
            final float subtitlePosition = mBannerBounds.top
                    + (mUseDetailsLayout ? mDetailsSubtitlePosition : mSubtitlePosition);
            canvas.drawText(newTitle, leftPadding, mTitleCurrentPosition, mTitleTextPaint);

            // Wrap subtitle as it can contain \n
            drawSubtitleTextLineByLine(canvas, newSubtitle, leftPadding, subtitlePosition);
        } else if (drawTitle && !drawSubtitle) {
            canvas.drawText(newTitle, leftPadding, mTitleCurrentPosition, mTitleTextPaint);
        } else if (!drawTitle && drawSubtitle) {
            // With no title, the subtitle is centered against the icon height.
            final float subtitlePosition = mBannerBounds.top + mSubtitleCenteredPosition;
            drawSubtitleTextLineByLine(canvas, newSubtitle, leftPadding, subtitlePosition);
        }
    }

     private Bitmap getButton() {
         return mCustomButton != null ? mCustomButton : sDefaultPlayButton;
     }

     /**
      * originalY is the baseline of the last line; earlier lines are drawn above it, one step of
      * character height plus leading apart.
      */
     private void drawSubtitleTextLineByLine(Canvas canvas, String subtitle, float x,
             float originalY) {
         final int len = subtitle.length();
         int numberOfNewlineChars = 1;
         int subTitleNextLineIndex = -1;

         // The counter starts at 1, so it ends as the line count; it also records the first
         // newline index.
         for (int i = 0; i < len; i++) {
             if (subtitle.charAt(i) == '\n') {
                 numberOfNewlineChars++;
                 if (subTitleNextLineIndex < 0) {
                     subTitleNextLineIndex = i;
                 }
             }
         }

         // Create multiline text case, if needed.
         if (numberOfNewlineChars == 1) {
             // Draw single line.
             canvas.drawText(subtitle, x, originalY, mSubtitleTextPaint);
         } else {
             // Draw multi line
             int offset = 0; // offset from beginning of the string
             int lineno = 0; // line index
             // For "a\nb" the first pass draws "a" one step above originalY, then the second draws
             // "b" at originalY.
             int index = subTitleNextLineIndex; // offset of char that might be end of line

             while (true) {
                 // The start and end arguments select one line of the string without creating
                 // substrings; end is exclusive and excludes the newline.
                 canvas.drawText(subtitle, offset, index, x,
                         // line y-location
                         (originalY - ((mSubtitleCharacterHeight + sSubtitleTextLeading)
                                 * (numberOfNewlineChars - lineno - 1))),
                         mSubtitleTextPaint);

                 lineno++;
                 // The next line starts just past the newline that ended the current one.
                 offset = index + 1;
                 // find the end of the next line
                 index = subtitle.indexOf('\n', offset);

                 // no further newline: the last line runs to the end of the string
                 if (index < 0) {
                     index = len;
                 }
                 // The loop ends once the start offset runs past the string's end.
                 if (offset >= len) {
                     break;
                 }
             }
         }
      }

    private void createTextPaints() {
        // The shadow offset equals its radius, so the shadow falls down and to the right by that
        // size.
        mTitleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        mTitleTextPaint.setStyle(Paint.Style.FILL);
        mTitleTextPaint.setTextAlign(Paint.Align.LEFT);
        mTitleTextPaint.setColor(sTitleColor);
        mTitleTextPaint.setTypeface(AmazonInternalHelper.Typeface.HELVETICA_LT_75Bold());
        mTitleTextPaint.setShadowLayer(sTitleShadowSize, sTitleShadowSize, sTitleShadowSize,
                sTitleShadowColor);
        mSubtitleTextPaint = new TextPaint();
        // The subtitle paint copies flags, style, alignment and color from the title paint, then
        // only its typeface and shadow differ.
        mSubtitleTextPaint.set(mTitleTextPaint);
        mSubtitleTextPaint.setTypeface(AmazonInternalHelper.Typeface.HELVETICA_LT_65MEDIUM());
        mSubtitleTextPaint.setShadowLayer(sSubtitleShadowSize, sSubtitleShadowSize,
                sSubtitleShadowSize, sTitleShadowColor);
    }

    private static void ensureBitmapsAndDrawables(Context context) {
        // Everything is keyed on the default button, so all shared resources are loaded together
        // and reloaded together after freeBitmapsAndDrawables.
        if (sDefaultPlayButton == null) {
            Resources resources = context.getResources();
            Bitmap ninePatchBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.content_text_underlay);
            // The chunk carries the stretch regions that let the underlay scale to any banner
            // size.
            byte[] chunk = ninePatchBitmap.getNinePatchChunk();
            sNinePatchDrawable = new NinePatchDrawable(resources, ninePatchBitmap, chunk,
                    new Rect(), null);
            sDefaultPlayButton = BitmapFactory.decodeResource(resources,
                    R.drawable.play_button_focused);
            sPlayButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            sTitleColor = resources.getColor(R.color.cover_banner_title);
            sHighlightedTitleColor = resources.getColor(R.color.cover_banner_title_highlighted);
            sTitleShadowColor = resources.getColor(R.color.cover_banner_title_shadow);
            sTitleShadowSize = resources.getDimension(R.dimen.banner_title_text_shadow_size);
            sSubtitleShadowSize = resources.getDimension(R.dimen.banner_subtitle_text_shadow_size);
            sTitleDefaultHeight = resources.getDimension(R.dimen.banner_title_text_size);
            sSubtitleDefaultHeight = resources.getDimension(R.dimen.banner_subtitle_text_size);
            sFocusedHomeRowHeight = resources.getDimension(R.dimen.tombstone_height);
            sLeftPadding = resources.getDimension(R.dimen.banner_left_padding);
            sTopPaddingDefault = resources.getDimension(R.dimen.banner_title_text_top_padding);
            sTitleTextBottomPositionPaddingDefault = resources
                    .getDimension(R.dimen.banner_title_text_single_line_top_padding);
            sTextPaddingDefault = resources.getDimension(R.dimen.banner_subtitle_text_top_padding);
            sBannerHeightDefault = resources
                    .getDimension(R.dimen.banner_underlay_height);
        }
    }

    public void setButtonIconAlpha(float percentAlpha) {
        // Both ends are allowed: 0 gives alpha 0, 0.5 gives 127 after truncation and 1 gives 255;
        // draw applies the value.
        if ((percentAlpha < 0) || (percentAlpha > 1)) {
          throw new IllegalArgumentException("setPlayIconAlpha: alpha value must be between 0 and 1");
        }
        mButtonPaintAlpha = (int) (percentAlpha * MAX_PAINT_ALPHA);
    }


    private void setTextScaleAndPosition(float scaleFactor) {

        final float scaledTitleTextBottomPositionPadding =
                sTitleTextBottomPositionPaddingDefault * scaleFactor;
        final float scaledTextPadding = sTextPaddingDefault * scaleFactor;
        mTopPadding = sTopPaddingDefault * scaleFactor;
        mBannerHeight = sBannerHeightDefault * scaleFactor;
        final float scaledTitleTextHeight = sTitleDefaultHeight * scaleFactor;
        final float scaledSubtitleTextHeight = sSubtitleDefaultHeight * scaleFactor;
        mTitleTextPaint.setTextSize(scaledTitleTextHeight);
        mSubtitleTextPaint.setTextSize(scaledSubtitleTextHeight);

        // The height of "A" stands for the cap height, which sets the baseline below the top
        // padding: a padding of 10 and a height of 20 give a title offset of 30.
        mTitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        final float titleCharacterHeight = sComputeTextBoundsRect.height();
        mTitlePosition = (mTopPadding + titleCharacterHeight);

        // Title text center position
        mTitleCenteredPosition = (mTopPadding + (sDefaultPlayButton.getHeight()
                + sComputeTextBoundsRect.height())  * 0.5f);
        mTitleBottomPosition = scaledTitleTextBottomPositionPadding + titleCharacterHeight;

        mSubtitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        mSubtitleCharacterHeight = sComputeTextBoundsRect.height();
        // The subtitle baseline sits below the title's by the gap plus its own height: 30 + 8 + 14
        // = 52 in the example above.
        mSubtitlePosition = (mTitlePosition + scaledTextPadding + mSubtitleCharacterHeight);
        // subtitle text center position for one row:
        mSubtitleCenteredPosition = (mTopPadding + (sDefaultPlayButton.getHeight()
                + sComputeTextBoundsRect.height()) * 0.5f);

        // The details layout stacks the subtitle first and the title below it, reversing the
        // normal order.
        mDetailsSubtitlePosition = (mTopPadding + mSubtitleCharacterHeight);
        mDetailsTitlePosition = (mDetailsSubtitlePosition
                + scaledTextPadding + titleCharacterHeight);

        mPreviousTextScale = scaleFactor;
    }

    public static void freeBitmapsAndDrawables() {
        // Colors and dimensions stay loaded; the next constructor or draw reloads these three
        // because the default button is null.
        sNinePatchDrawable = null;
        sDefaultPlayButton = null;
        sPlayButtonPaint = null;
    }

    @Override
    public boolean setSelectAmount(float value) {
        // Returns whether a redraw is needed: only when the value changed and fading is on, since
        // only fading depends on the exact amount.
        boolean invalidate = false;
        if (value != mSelectAmount) {
            mSelectAmount = value;
            invalidate = mFadeOutSelected;
        }
        return invalidate;
    }
}
