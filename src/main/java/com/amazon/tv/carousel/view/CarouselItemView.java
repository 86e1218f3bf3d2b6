/*
 * A carousel item layout that drives dimming and selection drawing through a ViewDecorator and its
 * own ShadowDecoration. setDimmedAmount scales the requested amount by the filter's maximum. When
 * the value changes, it pushes the resulting color filter to every decoration and redraws.
 * setSelectAmount forwards the amount to each decoration and to the shadow, and redraws only if
 * one of them reports a visible change. Building an item also builds a ShadowDecoration, so the
 * first item has to be created on the main thread.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;
import com.amazon.tv.carousel.decorations.ShadowDecoration;
import com.amazon.tv.carousel.decorations.ViewDecoration;
import com.amazon.tv.carousel.decorations.ViewDecorator;
import com.amazon.tv.view.DimmingColorFilter;

import java.util.ArrayList;

public class CarouselItemView extends RelativeLayout implements ICarouselItemView {

    private static final Rect sRect1 = new Rect();
    private static final Rect sRect2 = new Rect();
    public final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter(0.5f);
    public final ViewDecorator mDecorator = new ViewDecorator();
    public final ShadowDecoration mShadowDecoration;
    /**
     * The superclass gets style 0 whatever defStyle is passed.
     */
    public CarouselItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, 0);
        mShadowDecoration = new ShadowDecoration(context);
        // ViewGroups skip their own drawing by default; clearing that flag lets this layout draw
        // and respond to invalidate.
        setWillNotDraw(false);
    }

    public CarouselItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDecorator getDecorator() {
        return mDecorator;
    }

    public float getDimmedAmount() {
        return mDimmingColorFilter.mDimAmount;
    }

    public float getSelectAmount() {
        return mShadowDecoration.mSelectedAmount;
    }

    @Override
    public final boolean setDimmedAmount(final float amount) {
        // The stored dim is the request scaled by the maximum; with a maximum of 0.5, amount 0.4
        // stores 0.2, and calling again with 0.4 returns false without invalidating.
        final float dimAmount = amount * mDimmingColorFilter.mMaxDimAmount;
        if (dimAmount != mDimmingColorFilter.mDimAmount) {
            mDimmingColorFilter.mDimAmount = dimAmount;
            final ColorFilter colorFilter = mDimmingColorFilter.getColorFilter$1();
            // Decorations are updated only when the filter object differs from the last one
            // pushed, so the same filter instance is not reapplied.
            if (mDecorator.mColorFilter != colorFilter) {
                final ArrayList<ViewDecoration> decorations = mDecorator.mDecorations;
                final int size = decorations.size();
                for (int i = 0; i < size; i++) {
                    decorations.get(i).setColorFilter(colorFilter);
                }
                mDecorator.mColorFilter = colorFilter;
            }
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void setMode(final CarouselAdapter1DMode mode) {
        // Chooses by ordinal: 0 selects 1D list shadows, 1 selects 2D ones, and any other ordinal
        // changes nothing.
        switch (mode.ordinal()) {
            case 0:
                setUse2dListShadows(false);
                break;
            case 1:
                setUse2dListShadows(true);
                break;
        }
    }

    @Override
    public final boolean setSelectAmount(final float amount) {
        boolean changed = false;
        for (int i = 0; i < mDecorator.mDecorations.size(); i++) {
            // The |= operator does not short-circuit, so every decoration receives the amount even
            // after an earlier one reports a change.
            changed |= mDecorator.mDecorations.get(i).setSelectAmount(amount);
        }
        changed |= mShadowDecoration.setSelectAmount(amount);
        if (changed) {
            invalidate();
            return true;
        }
        return false;
    }

    public void setUse2dListShadows(final boolean use2dListShadows) {
        mShadowDecoration.getClass();
    }
}
