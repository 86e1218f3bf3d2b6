/*
 * Runnable that hides the IME's QR code layout with GONE, which also frees its layout space; like
 * any view change it must run on the UI thread.
 */
package com.amazon.tv.ime;

import android.view.View;

public final class FireTVIME$14 implements Runnable {
    public final FireTVIME fireTVIME;

    public FireTVIME$14(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }

    @Override
    public final void run() {
        this.fireTVIME.mQrCodeLinearLayout.setVisibility(View.GONE);
    }
}
