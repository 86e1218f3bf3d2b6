package com.amazon.tv.ime;

import com.amazon.tv.ime.view.LoadingDotsView;

public final class FireTVIME$15 implements Runnable {
    public final FireTVIME this$0;

    public FireTVIME$15(FireTVIME fireTVIME) {
        this.this$0 = fireTVIME;
    }

    @Override
    public final void run() {
        LoadingDotsView loadingDotsView = this.this$0.mQrCodeLoadingDotsView;
        // Without a drawable the dots stay as they are, but the image is still hidden.
        if (loadingDotsView.loadingDotsDrawable != null) {
            loadingDotsView.setVisibility(0);
            loadingDotsView.loadingDotsDrawable.start();
        }
        this.this$0.mQrCodeImageView.setVisibility(8);
    }
}
