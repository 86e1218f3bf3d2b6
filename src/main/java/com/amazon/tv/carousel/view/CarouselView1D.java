/*
 * Narrows CarouselView to a CarouselAdapter1D: getAdapter casts the stored adapter to that type.
 * Category change listeners are ignored here and never returned.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;

public class CarouselView1D extends CarouselView<CarouselAdapter1D> {

    public CarouselView1D(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselView1D(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public OnCategoryChangeListener getOnCategoryChangeListener() {
        return null;
    }

    /**
     * Any CarouselAdapter is accepted, but getAdapter casts to CarouselAdapter1D, so an adapter of
     * another type makes that cast throw ClassCastException if the superclass returns it.
     */
    @Override
    public void setAdapter(final CarouselAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnCategoryChangeListener(final OnCategoryChangeListener onCategoryChangeListener) {

    }

    @Override
    public CarouselAdapter1D getAdapter() {

        return (CarouselAdapter1D) super.getAdapter();
    }
}
