/*
 * Shows a category name and a "current / total" item counter, and fades in and out. Setters only
 * store the name, count and index; displayUiNavigationState then writes them to the child views,
 * which onFinishInflate must already have found. Cached last-shown numbers and text comparisons
 * skip unchanged writes. The name can be shifted left by the width of its first few characters.
 * The animation timings and the number formatter are static, so every ribbon shares them.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.LinearLayoutLTR;

import java.text.NumberFormat;
import java.util.Locale;

public class BreadCrumbRibbon extends LinearLayoutLTR {

    public static interface BreadCrumbAnimationListener {
        void animationEnd();
    }

    /**
     * Shared by every ribbon and overwritten by each onFinishInflate; they stay 0 until a ribbon
     * has been inflated.
     */
    private static int sAnimationInMS;
    private static int sAnimationOutMS;
    private static int sDelayInMS;

    /**
     * Leading characters of the name the ribbon is shifted left by, clamped to 0..name length.
     */
    private int mCategoryNameInsetCharCount;

    /**
     * Shared formatter, rebuilt in onAttachedToWindow when the default locale no longer matches.
     */
    private static Locale sFormatterLocale = Locale.getDefault();
    private static NumberFormat sFormatter = NumberFormat.getNumberInstance(sFormatterLocale);

    private TextView mCategoryNameTextView;
    private TextView mCategoryItemNumberViewNumerator;
    private TextView mCategoryItemNumberViewSeparator;
    private TextView mCategoryItemNumberViewDenominator;

    private String mCategoryName;
    private int mTotalItemsInCategory;
    private int mCurrentItemNumInCategory;

    /**
     * The value -1 means nothing has been written yet, so the first setNumbersInRibbon writes both
     * numbers.
     */
    private int mLastNumeratorShown = -1;

    private int mLastDenominatorShown = -1;

    public BreadCrumbRibbon(Context context) {
        super(context);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Deprecated
    public void setIconEnabled(boolean enabled) {
    }

    /**
     * Skips a null view or null text, and calls setText only when the shown text differs.
     */
    private void setViewText(TextView v, CharSequence s) {
        if (v == null) {
            // Missing views are tolerated so callers need not check them
            return;
        }
        if (s == null) {
            return;
        }
        if (!s.equals(v.getText())) {
            v.setText(s);
        }
    }

    @Override
    protected void onFinishInflate() {
        Resources res = this.getContext().getResources();
        LauncherLibrarySettings settings = LauncherLibrarySettings.getInstance();

        sAnimationInMS = settings.getAnimInt("Breadcrumb_Appear_Animation_Duration_(ms)");

        sAnimationOutMS = settings.getAnimInt("Breadcrumb_Vanish_Animation_Duration_(ms)");
        sDelayInMS = res.getInteger(R.integer.bread_crumb_animation_delay_ms);

        // setCategoryName dereferences this view, so name setters must not run before inflation
        // finishes.
        mCategoryNameTextView = (TextView) findViewById(R.id.ribbon_category_name_view);
        mCategoryItemNumberViewNumerator = (TextView) findViewById(R.id.ribbon_item_number_view_numerator);
        mCategoryItemNumberViewSeparator = (TextView) findViewById(R.id.ribbon_item_number_view_separator);
        mCategoryItemNumberViewDenominator = (TextView) findViewById(R.id.ribbon_item_number_view_denominator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the default locale has changed we update the value and update
        // our NumberFormat instance
        Locale compLocale = Locale.getDefault();
        if (!compLocale.equals(sFormatterLocale)) {
            sFormatterLocale = compLocale;
            sFormatter = NumberFormat.getNumberInstance(sFormatterLocale);
        }
    }

    /**
     * Reapplies the current name with a new inset; the value is clamped in setCategoryName.
     */
    public void setTranslateLeftCharCount(int translateLeftCharCount) {
        setCategoryName(mCategoryName, translateLeftCharCount);
    }

    public void setCategoryName(String categoryName) {
        setCategoryName(categoryName, mCategoryNameInsetCharCount);
    }

    /**
     * Set how many titles are in this category.
     */
    public void setNumTitlesInCategory(int numTitlesInCategory) {
        mTotalItemsInCategory = numTitlesInCategory;
    }

    /**
     * Example: index 0 is shown as "1" and index 9 as "10".
     */
    public void setItemIndexInCategory(int titleIndex) {
        /*
         * Clients provide a zero-based index; one is added here for display.
         */
        mCurrentItemNumInCategory = titleIndex + 1;
    }

    @Deprecated
    public void setIconDrawable(Drawable iconDrawable) {
    }

    /**
     * displayUiNavigationState is a helper method to update the ribbon text
     * based on content
     */
    public void displayUiNavigationState() {
        // A negative total matches neither branch, so the counter views keep their previous text.
        setCategoryName(mCategoryName);
        if (mTotalItemsInCategory > 0) {
            setNumbersInRibbon();
        } else if (mTotalItemsInCategory == 0) {
            /*
             * An empty category shows "0" rather than "1" as the current item.
             */
            setViewText(mCategoryItemNumberViewNumerator, "0");
            setViewText(mCategoryItemNumberViewDenominator, "0");
            // Recording 0 keeps the cache in step with the views, so a later non-empty category
            // rewrites both numbers.
            mLastNumeratorShown = mLastDenominatorShown = 0;
        }
    }

    /**
     * Fade in bread crumb.
     */
    public void display(boolean animate) {

        displayUiNavigationState();
        if (!animate) {
            setAlpha(1.0f);
        } else {
            // Alpha is reset first so the fade always starts from transparent, after sDelayInMS.
            setAlpha(0.0f);
            animate().alpha(1.0f).setDuration(sAnimationInMS).setStartDelay(sDelayInMS);
        }
    }

    public void hide(boolean animate) {

        if (!animate) {
            setAlpha(0.0f);
            if (animate() != null) {
                // Cancelling stops a running fade-in from raising alpha again after it was set to
                // 0.
                animate().cancel();
            }
        } else {
            // The start delay is reset because the view's animator keeps the delay that display
            // set.
            animate().alpha(0.0f).setDuration(sAnimationOutMS).setStartDelay(0);
        }
    }

    @Deprecated
    public void hideIcon() {
    }

    @Deprecated
    public void showIcon() {
    }

    @Deprecated
    public void animateIconUp() {
    }

    public void setItemNumberVisibility(int visibility) {
        mCategoryItemNumberViewNumerator.setVisibility(visibility);
        mCategoryItemNumberViewSeparator.setVisibility(visibility);
        mCategoryItemNumberViewDenominator.setVisibility(visibility);
    }

    @Deprecated
    public void animateIconDown(BreadCrumbAnimationListener listener) {
    }

    /**
     * Example: item 5 of 1200 writes "5" and getPrettyString(1200); a later call with the same
     * values writes nothing.
     */
    private void setNumbersInRibbon() {

        if (mLastNumeratorShown != mCurrentItemNumInCategory) {
            mLastNumeratorShown = mCurrentItemNumInCategory;
            setViewText(mCategoryItemNumberViewNumerator, getPrettyString(mCurrentItemNumInCategory));
        }

        if (mLastDenominatorShown != mTotalItemsInCategory) {
            mLastDenominatorShown = mTotalItemsInCategory;
            setViewText(mCategoryItemNumberViewDenominator, getPrettyString(mTotalItemsInCategory));
        }
    }

    private void setCategoryName(String categoryName, int charsToTranslateLeft) {

        // Change is judged against the view's current text, so mCategoryName is updated only when
        // that text differs.
        boolean nameChanged = !TextUtils.equals(mCategoryNameTextView.getText(), categoryName);

        if (nameChanged) {
            mCategoryName = categoryName;
            mCategoryNameTextView.setText(categoryName);
        }

        final String reportedName = (categoryName == null) ? "" : categoryName;
        // Example: "Movies" with 3 gives an inset of 3 and a shift by the width of "Mov"; 10 is
        // clamped to 6, a negative value gives 0, and a null name gives 0.
        final int newNameInsetCharCount = Math.max(0, Math.min(charsToTranslateLeft, reportedName.length()));
        final boolean insetCntChanged = (newNameInsetCharCount != mCategoryNameInsetCharCount);
        if (insetCntChanged) {
            mCategoryNameInsetCharCount = newNameInsetCharCount;
        }
        if (nameChanged || insetCntChanged) {
            /*
             * Note: translation amount value assumes that the category name
             * TextView is single line, left aligned.
             */
            final float charTranslate = mCategoryNameTextView.getPaint().measureText(reportedName, 0,
                    newNameInsetCharCount);
            // The whole ribbon moves, not only the name view, so the counter shifts with it.
            setTranslationX(-charTranslate);
        }
    }

    private static String getPrettyString(int num) {

        // Numbers below 1000 need no grouping separators; larger ones use the locale formatter, so
        // 1200 becomes "1,200" in a US English locale.
        if (num < 1000) {
            return Integer.toString(num);
        } else {
            return sFormatter.format(num);
        }
    }
}
