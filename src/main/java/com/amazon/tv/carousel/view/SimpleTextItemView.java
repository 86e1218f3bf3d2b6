/*
 * A carousel item that shows one text view, found after inflation. The text and color setters
 * forward to that view, so they need onFinishInflate to have run first. The item starts with 1D
 * list shadows.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.ime.R;

public class SimpleTextItemView extends CarouselItemView {

    public TextView mTextView;

    public SimpleTextItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        setUse2dListShadows(false);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // If the layout has no simple_text view, this yields null and the next line throws
        // NullPointerException.
        mTextView = (TextView) findViewById(R.id.simple_text);
        mTextView.setSelectAllOnFocus(true);
    }

    public void setText(final String text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }
}
