package com.amazon.tv.ime;

import com.amazon.tv.ime.view.LoadingDotsView;

public final class FireTVIME$16 implements Runnable {
    public final FireTVIME this$0;

    public FireTVIME$16(FireTVIME fireTVIME) {
        this.this$0 = fireTVIME;
    }

    @Override
    public final void run() {
        LoadingDotsView loadingDotsView = this.this$0.mQrCodeLoadingDotsView;
        // Without a drawable the dots stay as they are, but the image is still shown.
        if (loadingDotsView.loadingDotsDrawable != null) {
            loadingDotsView.setVisibility(8);
            loadingDotsView.loadingDotsDrawable.stop();
        }
        this.this$0.mQrCodeImageView.setVisibility(0);
    }
}
