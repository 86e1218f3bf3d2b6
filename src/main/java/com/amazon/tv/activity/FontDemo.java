/*
 * Activity that sets the font template layout as its content each time it starts.
 */
package com.amazon.tv.activity;

import android.app.Activity;

import com.amazon.tv.ime.R;

public class FontDemo extends Activity {
    @Override
    public final void onStart() {
        super.onStart();
        setContentView(R.layout.font_template);
    }
}
