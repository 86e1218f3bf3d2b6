/*
 * Runnable that ends the QR loading state, the reverse of the loading runnable: it hides the dots,
 * stops their animation, and shows the QR image view.
 */
package com.amazon.tv.ime;

import android.view.View;

import com.amazon.tv.ime.view.LoadingDotsView;

public final class FireTVIME$16 implements Runnable {
    public final FireTVIME fireTVIME;

    public FireTVIME$16(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }

    @Override
    public final void run() {
        LoadingDotsView loadingDotsView = this.fireTVIME.mQrCodeLoadingDotsView;
        // Without a drawable the dots view is left untouched, but the image is still shown below.
        if (loadingDotsView.loadingDotsDrawable != null) {
            loadingDotsView.setVisibility(View.GONE);
            loadingDotsView.loadingDotsDrawable.stop();
        }
        this.fireTVIME.mQrCodeImageView.setVisibility(View.VISIBLE);
    }
}
