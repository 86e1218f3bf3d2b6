/*
 * A TextView that picks a text size between a minimum and a maximum so its text fits a fixed
 * rectangle. SizeTester measures the text at a candidate size with a separate TextPaint. For one
 * line it checks width and font spacing; for several lines it builds a StaticLayout wrapped to the
 * rectangle's width. adjustTextSize searches candidate sizes with it, then applies the chosen size
 * in pixels along with the line spacing from the last test. The overridden setters keep the
 * maximum size, the spacing and the line limit in fields. initialize sets the minimum equal to the
 * maximum, so nothing shrinks until setMinTextSize and setIsAdjustable are called.
 */
package com.amazon.evrotra.view.node;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/** A transparent text view that adjusts text size to fit the given bounds. */
public final class AdjustableSizeTransparentTextView extends TextView
{
    public final class SizeTester
    {
        /** Returns a negative value if the text fits with room to grow, a positive
         *  value if it doesn't fit, and zero if the given size is the one to use.
         */
        public final int onTestSize(int suggestedSize)
        {
            // Setting the size here changes only the test paint, not the view's own paint; only
            // adjustTextSize applies a size to the view.
            mPaint.setTextSize(suggestedSize);

            String text = getText() != null ? getText().toString() : "";
            if (getMaxLines() == 1) {
                // Single line
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right  = mPaint.measureText(text);
                mTextRect.offsetTo(0, 0);

                // A fit at the maximum, or a miss at the minimum, returns 0 because the search
                // cannot move past those bounds.
                if (mAvailableSpaceRect.contains(mTextRect)) {
                    if (suggestedSize == mMaxTextSize)
                        return 0;
                    else
                        return -1;
                } else if (suggestedSize == mMinTextSize)
                    return 0;
                else
                    return 1;
            } else {
                // The extra line spacing shrinks with the size below the maximum: max 40, size 32
                // and mMaxSpacing 10 give 8. adjustTextSize applies the last value set here.
                mLineSpacing = Math.min(suggestedSize * mMaxSpacing / mMaxTextSize, mMaxSpacing);

                int width = (int)mAvailableSpaceRect.width();
                StaticLayout sl = new StaticLayout(text, mPaint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, mLineSpacing, false);

                // Multiline
                if (suggestedSize > mMinTextSize && sl.getLineCount() > getMaxLines())
                    return 1;
                else if (suggestedSize < mMaxTextSize && sl.getLineCount() == 1)
                    return -1;
                // Text that wraps over several lines, but no more than the limit, is accepted at
                // once. For example, 2 lines with 3 allowed returns 0, so only single-line text is
                // pushed to grow.
                return 0;
            }
        }
    }

    /**
     * Set by initialize; until then adjustTextSize returns without doing anything.
     */
    public boolean mInitialized;
    public RectF mAvailableSpaceRect;
    public TextPaint mPaint;
    public float mMaxTextSize;
    /**
     * initialize overwrites this with the current text size, so the default of 20 never takes
     * effect.
     */
    public float mMinTextSize = 20;
    public float mMaxSpacing = 0;
    public float mLineSpacing = 0;
    /**
     * The first initialize call in the constructor builds mAvailableSpaceRect from this empty
     * Rect; the second call rebuilds it from textSpace.
     */
    public Rect  mBounds = new Rect();
    public final RectF mTextRect = new RectF();
    public final SizeTester mSizeTester;
    public int mMaxLines;
    public boolean mIsAdjustable = false;
    public boolean mIsMidSizeAdjustable = false;

    public AdjustableSizeTransparentTextView(Context context, Rect textSpace)
    {
        super(context);
        mSizeTester = new SizeTester();
        initialize();

        // initialize copies the values into a new RectF, so later edits to textSpace do not move
        // the available space.
        mBounds = textSpace;

        initialize();
    }

    public final void adjustTextSize()
    {
        if (!mIsAdjustable || !mInitialized)
            return;
        // Here bottom holds the largest size and top the smallest. Both are truncated to whole
        // pixels, so 40.7 becomes 40.
        int bottom = (int) mMaxTextSize;
        int top = (int) mMinTextSize;
        int mid;
        // Starting at the minimum covers the case where the minimum equals the maximum, and the
        // middle-size path where the middle size does not fit.
        int size = top;

        // If our start/end size are the same, there's nothing for us
        // to do.
        if (top != bottom) {
            if (!mIsMidSizeAdjustable)
            {
                // Test only the middle size, then the largest one if the middle fits.
                mid = (top + bottom) >>> 1;
                // With a minimum of 20 and a maximum of 40, this tests 30. If 30 has room, it
                // tests 40 and keeps 40 only if 40 fits, otherwise 30. If 30 is exact, it uses 30.
                // If 30 does not fit, it falls back to 20 without testing it.
                int midVal = mSizeTester.onTestSize(mid);
                if (midVal < 0)
                {
                    if (mSizeTester.onTestSize(bottom) <= 0)
                        size = bottom;
                    else
                        size = mid;
                } else if (midVal <= 0) {
                    size = mid;
                }
            } else {
                // Binary search over the whole range.
                while (top <= bottom) {
                    mid = (bottom + top) >>> 1;
                    // Trace with 20..40: 30 has room, so size becomes 20 and top 31; 35 does not
                    // fit, so bottom becomes 34 and size 34; 32 has room, so size becomes 31 and
                    // top 33; 33 returns 0, so size becomes 33. Each test overwrites mLineSpacing,
                    // so the spacing applied afterward comes from the last size tested.
                    int midVal = mSizeTester.onTestSize(mid);

                    if (midVal < 0) {
                        size = top;
                        top = mid + 1;
                    } else if (midVal > 0) {
                        bottom = mid - 1;
                        // Always keep pushing the bottom down
                        size = bottom;
                    } else {
                        size = mid;
                        break;
                    }
                }
            }
        }
        // Calling the superclass methods skips this class's overrides, so mMaxTextSize and
        // mMaxSpacing remain the limits for later adjustments.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        super.setLineSpacing(mLineSpacing, 1.0f);
    }

    public void setIsAdjustable(boolean isAdjustable)
    {
        mIsAdjustable = isAdjustable;
    }

    public void setIsMidSizeAdjustable(boolean midSizeTest)
    {
        mIsMidSizeAdjustable = midSizeTest;
    }

    @Override
    public int getLineCount()
    {
        // Counts lines at the maximum size, whatever size is currently applied, and caps the count
        // at mMaxLines. It also leaves mPaint set to the maximum size.
        mPaint.setTextSize(mMaxTextSize);

        String text = getText() != null ? getText().toString() : "";

        int width = (int)mAvailableSpaceRect.width();
        StaticLayout sl = new StaticLayout(text, mPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, mLineSpacing, false);
        return Math.min(getMaxLines(), sl.getLineCount());
    }

    @Override
    public int getMaxLines()
    {
        return mMaxLines;
    }

    @Override
    public final boolean hasOverlappingRendering()
    {
        return false;
    }

    public final void initialize()
    {
        mPaint = new TextPaint();
        // getTextSize is in pixels, and setting the minimum equal to it leaves an empty range.
        // Calling initialize again also resets the line limit to one.
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize;
        mAvailableSpaceRect = new RectF(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
        mMaxLines = 1;
        mInitialized = true;
    }

    public void setBottomAlignPadding(int lines)
    {
        int diff = (lines - getLineCount());
        diff = Math.max(0, (int) mAvailableSpaceRect.height() - (getLineHeight() * lines)
                + (diff > 0 ? getLineHeight() * diff : 0));
        setPadding(getPaddingLeft(), diff, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public final void setSingleLine()
    {
        super.setSingleLine();
        // The field mirrors the line limit because getMaxLines is overridden to return it.
        mMaxLines = 1;
    }

    @Override
    public void setMaxLines(int maxlines)
    {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
    }

    @Override
    public void setLines(int lines)
    {
        super.setLines(lines);
        mMaxLines = lines;
    }

    @Override
    public final void setLineSpacing(float add, float multiplier)
    {
        super.setLineSpacing(add, multiplier);
        // Updates both the current and the maximum spacing; multiline tests scale down from
        // mMaxSpacing.
        mLineSpacing = mMaxSpacing = add;
    }

    public void setMinTextSize(float minTextSize)
    {
        // A zero or negative value resets the minimum to the maximum, which turns shrinking off.
        mMinTextSize = minTextSize > 0 ? minTextSize : mMaxTextSize;
    }

    @Override
    public void setTextSize(float size)
    {
        // The super call goes through setTextSize(int, float), which keeps the maximum in pixels.
        super.setTextSize(size);
    }

    @Override
    public final void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);

        Context c = getContext();
        Resources r;

        // Without a context the system resources are used, so applyDimension still gets display
        // metrics.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        // Stores the size in pixels; for example, unit SP with size 20 and a scaled density of 2.0
        // gives 40.
        mMaxTextSize = TypedValue.applyDimension(unit, size,
                r.getDisplayMetrics());
    }
}
