package com.amazon.tv.ime;

public final class FireTVIME$14 implements Runnable {
    public final FireTVIME this$0;

    public FireTVIME$14(FireTVIME fireTVIME) {
        this.this$0 = fireTVIME;
    }

    @Override
    public final void run() {
        // Hides the whole QR layout, not just its image.
        this.this$0.mQrCodeLinearLayout.setVisibility(8);
    }
}
