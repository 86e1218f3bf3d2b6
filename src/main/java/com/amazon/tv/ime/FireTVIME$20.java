/*
 * Runnable that halves the width of a voice chrome child view and shifts it left by a quarter of
 * its unscaled width.
 */
package com.amazon.tv.ime;

import android.view.View;

public final class FireTVIME$20 implements Runnable {
    public final View voiceChromeChildView;

    public FireTVIME$20(View view) {
        this.voiceChromeChildView = view;
    }

    @Override
    public final void run() {
        this.voiceChromeChildView.setScaleX(0.5f);
        // Scale is set first so getScaleX reads 0.5; for a width of 200 the translation is
        // -(200*0.5)/2 = -50.
        this.voiceChromeChildView.setTranslationX((-(((float) this.voiceChromeChildView.getWidth()) * this.voiceChromeChildView.getScaleX())) / 2.0f);
    }
}
